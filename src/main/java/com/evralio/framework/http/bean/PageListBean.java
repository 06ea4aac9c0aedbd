package com.evralio.framework.http.bean;

import java.util.List;

/**
 * 一页数据：分页信息和列表
 */
public class PageListBean<T> {
    private PageBean page;
    private List<T> list;

    public PageBean getPage() {
        return page;
    }

    public List<T> getList() {
        return list;
    }
}
