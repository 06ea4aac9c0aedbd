/*
 * Builds the search tasks from one set of collaborators that the constructor creates once: a
 * thread-pool executor that runs the work, a main-thread scheduler that delivers results, and a
 * repository over a hot-words cache built from the app context. Every create method returns a new
 * task instance, so two calls give independent subscriptions over the same repository and pool.
 */
package com.evralio.market.search.di;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.storage.ApiConfig;
import com.evralio.market.search.cache.HotWordsCache;
import com.evralio.market.search.cache.SearchCacheJsonCodec;
import com.evralio.market.search.executor.AndroidThreadExecutor;
import com.evralio.market.search.executor.MainSchedulerProvider;
import com.evralio.market.search.executor.SchedulerProvider;
import com.evralio.market.search.executor.TaskExecutor;
import com.evralio.market.search.presenter.SearchDataRepository;
import com.evralio.market.search.presenter.SearchDataSource;
import com.evralio.market.search.presenter.source.SearchSourceFactory;
import com.evralio.market.search.task.HotWordsTask;
import com.evralio.market.search.task.HistoryTask;
import com.evralio.market.search.task.SuggestionTask;
import com.evralio.market.search.task.PagedSearchTask;
import com.evralio.market.search.task.SearchTask;
import com.evralio.market.search.task.SaveHistoryTask;

public class SearchTaskFactory {

  private TaskExecutor taskExecutor;
  private SchedulerProvider schedulerProvider;
  /**
   * Declared as the SearchDataSource interface, the type every task constructor takes.
   */
  private SearchDataSource repository;

  public SearchTaskFactory() {
    // Each factory makes its own pool, so tasks from separate factories do not share threads.
    this.taskExecutor = new AndroidThreadExecutor();
    this.schedulerProvider = new MainSchedulerProvider();
    this.repository = new SearchDataRepository(new SearchSourceFactory(
        new HotWordsCache(AppPrefs.getAppContext(), new SearchCacheJsonCodec(), new ApiConfig()))
    );
  }

  public SearchTask createHotWordsTask() {
    return new HotWordsTask(repository, taskExecutor, schedulerProvider);
  }

  public SearchTask createHistoryTask() {
    return new HistoryTask(repository, taskExecutor, schedulerProvider);
  }

  public SearchTask createSuggestionTask() {
    return new SuggestionTask(repository, taskExecutor, schedulerProvider);
  }

  public SearchTask createPagedTask() {
    return new PagedSearchTask(repository, taskExecutor, schedulerProvider);
  }

  public SearchTask createSaveHistoryTask() {
    return new SaveHistoryTask(repository, taskExecutor, schedulerProvider);
  }

}
