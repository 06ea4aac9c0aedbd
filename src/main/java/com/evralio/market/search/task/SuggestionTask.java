/*
 * Requests suggestions for the keyword set through setKeyword, which is read when subscribe builds
 * the observable.
 */
package com.evralio.market.search.task;

import com.evralio.market.search.executor.SchedulerProvider;
import com.evralio.market.search.executor.TaskExecutor;
import com.evralio.market.search.presenter.SearchDataSource;

import rx.Observable;

public class SuggestionTask extends SearchTask {

  private final SearchDataSource repository;
  private String keyword;

  public SuggestionTask(SearchDataSource repository, TaskExecutor taskExecutor, SchedulerProvider schedulerProvider) {
    super(taskExecutor, schedulerProvider);
    this.repository = repository;
  }

  @Override
  protected Observable createObservable() {
    // A keyword that was never set is passed to the repository as null.
    return repository.getSuggestions(keyword);
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }
}
