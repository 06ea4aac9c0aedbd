package com.evralio.market.base;

import android.support.v4.app.DialogFragment;

/**
 * 对话框页面的基类
 */
public class BaseDialogFragment extends DialogFragment {
}
