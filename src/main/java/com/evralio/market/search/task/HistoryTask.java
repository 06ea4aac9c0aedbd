/*
 * Task that hands its executor and scheduler to SearchTask and supplies the search history
 * observable from the shared SearchDataSource.
 */
package com.evralio.market.search.task;

import com.evralio.market.search.executor.SchedulerProvider;
import com.evralio.market.search.executor.TaskExecutor;
import com.evralio.market.search.presenter.SearchDataSource;

import rx.Observable;

/**
 * Emits repository.getHistory(). Each subscribe builds a new observable from the repository.
 */
public class HistoryTask extends SearchTask {

  private final SearchDataSource repository;

  public HistoryTask(SearchDataSource repository, TaskExecutor taskExecutor, SchedulerProvider schedulerProvider) {
    super(taskExecutor, schedulerProvider);
    this.repository = repository;
  }

  @Override
  protected Observable createObservable() {
    // Returns the repository's observable as is; no result is cached in this task.
    return repository.getHistory();
  }
}
