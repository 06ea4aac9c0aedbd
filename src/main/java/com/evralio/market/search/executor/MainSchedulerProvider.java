package com.evralio.market.search.executor;

import rx.e;

/**
 * Hands every task built by SearchTaskFactory the result of rx.a.b.a.a().
 */
public class MainSchedulerProvider implements SchedulerProvider {

  @Override
  public e provideScheduler() {
    return rx.a.b.a.a();
  }

}
