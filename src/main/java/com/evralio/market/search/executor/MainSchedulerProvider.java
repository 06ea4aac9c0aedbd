package com.evralio.market.search.executor;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Hands every task built by SearchTaskFactory the result of AndroidSchedulers.mainThread().
 */
public class MainSchedulerProvider implements SchedulerProvider {

  @Override
  public Scheduler provideScheduler() {
    return AndroidSchedulers.mainThread();
  }

}
