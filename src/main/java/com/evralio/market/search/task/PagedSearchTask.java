/*
 * Fetches search pages by passing the page call set through setPageCall to
 * repository.getSearchList. The call is read at subscription time, so it must be set before
 * subscribe.
 */
package com.evralio.market.search.task;

import com.evralio.framework.http.AbsPageCall;
import com.evralio.market.search.executor.SchedulerProvider;
import com.evralio.market.search.executor.TaskExecutor;
import com.evralio.market.search.model.SearchListEntity;
import com.evralio.market.search.presenter.SearchDataSource;

import rx.Observable;

public class PagedSearchTask extends SearchTask {

  private final SearchDataSource repository;

  private AbsPageCall<SearchListEntity> pageCall;

  public PagedSearchTask(SearchDataSource repository, TaskExecutor taskExecutor, SchedulerProvider schedulerProvider) {
    super(taskExecutor, schedulerProvider);
    this.repository = repository;
  }

  @Override
  protected Observable createObservable() {
    return repository.getSearchList(pageCall);
  }

  public void setPageCall(AbsPageCall<SearchListEntity> pageCall) {
    this.pageCall = pageCall;
  }

  /**
   * True once a non-null page call is set; SearchPresenter uses it to skip loading further pages
   * before any search.
   */
  public boolean hasPageCall() {
    return pageCall != null;
  }
}
