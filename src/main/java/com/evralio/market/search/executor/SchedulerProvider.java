/*
 * Supplies the Scheduler that SearchTask delivers results on.
 */
package com.evralio.market.search.executor;

import rx.Scheduler;

public interface SchedulerProvider {

  Scheduler provideScheduler();

}
