package com.evralio.market.search;

import com.evralio.market.event.Event;

/**
 * 搜索界面点击关闭软键盘
 * 
 */
public class CloseSoftInputEvent extends Event {

}
