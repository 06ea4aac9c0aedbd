package com.evralio.framework.http.bean;

/**
 * 分页信息：当前页和总页数，从1开始
 */
public class PageBean {
    private int nowPage;
    private int pageCount;

    public int getNowPage() {
        return nowPage;
    }

    public int getPageCount() {
        return pageCount;
    }
}
