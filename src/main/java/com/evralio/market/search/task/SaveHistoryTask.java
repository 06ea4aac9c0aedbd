/*
 * Task that saves one search keyword through SearchDataSource; the keyword sits in a field, so one
 * instance serves successive searches.
 */
package com.evralio.market.search.task;

import com.evralio.market.search.executor.SchedulerProvider;
import com.evralio.market.search.executor.TaskExecutor;
import com.evralio.market.search.presenter.SearchDataSource;

import rx.Observable;

public class SaveHistoryTask extends SearchTask {

  private final SearchDataSource repository;
  /**
   * Null until setKeyword is first called; each call replaces it, so only the latest keyword is
   * saved.
   */
  private String keyword;

  public SaveHistoryTask(SearchDataSource repository, TaskExecutor taskExecutor, SchedulerProvider schedulerProvider) {
    super(taskExecutor, schedulerProvider);
    this.repository = repository;
  }

  @Override
  protected Observable createObservable() {
    // Passes the keyword set last to repository.saveHistory. SearchPresenter.search calls
    // setKeyword just before subscribing.
    return repository.saveHistory(keyword);
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }
}
