/*
 * Runs each submitted command on a cached thread pool, whose threads are named
 * "BackgroundExecutor-Thread-N" and reused when idle.
 */
package com.adobe.dps.contentviewer.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackgroundExecutor implements Executor {

	private Executor _instance;

	@Inject
	public BackgroundExecutor() {
		_instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));
	}

	/**
	 * Each command is handed straight to the pool with no queue limit, so a new thread starts
	 * whenever none is idle.
	 */
	public void execute(Runnable command) {
		_instance.execute(command);
	}

}
