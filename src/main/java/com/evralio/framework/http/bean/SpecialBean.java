package com.evralio.framework.http.bean;

import java.util.List;

/**
 * 一页数据，另带横幅和专题列表
 */
public class SpecialBean<T, B, TO> extends PageListBean<T> {
    private List<B> banner;
    private List<TO> topic;

    public List<B> getBanner() {
        return banner;
    }

    public List<TO> getTopic() {
        return topic;
    }
}
