/*
 * Task that hands its executor and scheduler to SearchTask and supplies the hot search words
 * observable from SearchDataSource.
 */
package com.evralio.market.search.task;

import com.evralio.market.search.executor.SchedulerProvider;
import com.evralio.market.search.executor.TaskExecutor;
import com.evralio.market.search.presenter.SearchDataSource;

import rx.Observable;

/**
 * Emits repository.getHotSearch(). SearchPresenter subscribes it when retrying and handles it with
 * HotWordsSubscriber.
 */
public class HotWordsTask extends SearchTask {

  private final SearchDataSource repository;

  public HotWordsTask(SearchDataSource repository, TaskExecutor taskExecutor, SchedulerProvider schedulerProvider) {
    super(taskExecutor, schedulerProvider);
    this.repository = repository;
  }

  @Override
  protected Observable createObservable() {
    // Returns the repository's observable unchanged; no words are kept in this task.
    return repository.getHotSearch();
  }
}
