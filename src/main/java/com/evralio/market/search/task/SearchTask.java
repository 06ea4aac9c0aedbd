package com.evralio.market.search.task;

import com.evralio.market.search.executor.SchedulerProvider;
import com.evralio.market.search.executor.TaskExecutor;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;
import rx.schedulers.Schedulers;

/**
 * Base for one reusable request. Subclasses build the observable, and subscribe attaches it to the
 * executor and the provided scheduler.
 */
public abstract class SearchTask {

  private final TaskExecutor taskExecutor;
  private final SchedulerProvider schedulerProvider;

  private Subscription subscription = Subscriptions.empty();

  protected SearchTask(TaskExecutor taskExecutor, SchedulerProvider schedulerProvider) {
    this.taskExecutor = taskExecutor;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * createObservable runs on the caller's thread at every call, so subclass setters take effect
   * only if called before this. The earlier subscription is dropped first, so its result no longer
   * arrives.
   */
  public void subscribe(Subscriber subscriber) {
    subscription.unsubscribe();
    this.subscription = createObservable()
        .subscribeOn(Schedulers.from(taskExecutor))
        .observeOn(schedulerProvider.provideScheduler())
        .subscribe(subscriber);
  }

  protected abstract Observable createObservable();

}
