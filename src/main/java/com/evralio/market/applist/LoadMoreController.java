/*
 * Paging hooks a list calls: a last-page check, a load of the next page, and an idle check.
 */
package com.evralio.market.applist;

public interface LoadMoreController {

    boolean isLastPage();

    void loadMore();

    boolean isIdle();
}
