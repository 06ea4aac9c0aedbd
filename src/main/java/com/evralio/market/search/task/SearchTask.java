package com.evralio.market.search.task;

import com.evralio.market.search.executor.SchedulerProvider;
import com.evralio.market.search.executor.TaskExecutor;

import rx.b_2;
import rx.schedulers.Schedulers;

/**
 * Base for one reusable request. Subclasses build the observable, and subscribe attaches it to the
 * executor and the provided scheduler.
 */
public abstract class SearchTask {

  private final TaskExecutor taskExecutor;
  private final SchedulerProvider schedulerProvider;

  private rx.g subscription = rx.subscriptions.e.a();

  protected SearchTask(TaskExecutor taskExecutor, SchedulerProvider schedulerProvider) {
    this.taskExecutor = taskExecutor;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * createObservable runs on the caller's thread at every call, so subclass setters take effect
   * only if called before this.
   */
  public void subscribe(rx.f subscriber) {
    this.subscription = createObservable()
        .b(Schedulers.from(taskExecutor))
        .a(schedulerProvider.provideScheduler())
        .b(subscriber);
  }

  protected abstract b_2 createObservable();

}
