/*
 * Executor type that SearchTask wraps with Schedulers.from to run work.
 */
package com.evralio.market.search.executor;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
