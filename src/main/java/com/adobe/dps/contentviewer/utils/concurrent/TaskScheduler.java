/*
 * Caps how many Runnables run at once on an executor and parks the rest in a queue. schedule
 * either wraps a task in a ListenableFutureTask and hands it to the executor, or adds it to the
 * queue. Each wrapper's completion listener frees the task's slot and pulls the next queued task.
 * pause stops new starts without touching running tasks, and resume refills the free slots from
 * the queue. All state is guarded by the instance lock.
 */
package com.adobe.dps.contentviewer.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

public class TaskScheduler {

	private final Executor _executor;
	/**
	 * Holds tasks waiting for a free slot or for resume; the queue's ordering decides which task
	 * starts next.
	 */
	private final BlockingQueue<Runnable> _queue;

	private final int _maxSimultaneousTasks;
	private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
	private boolean _isPaused = false;

	/**
	 * Maps each running task to its wrapper so that cancel can reach the future; queued tasks have
	 * no entry here.
	 */
	private Map<Runnable, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<Runnable, ListenableFuture<Void>>();

	TaskScheduler(Executor executor, BlockingQueue<Runnable> queue,
			int maxSimultaneousTasks) {
		if (maxSimultaneousTasks < 1) {
			throw new IllegalArgumentException(
					"Must be able to run at least 1 task!");
		}
		_executor = executor;
		_queue = queue;
		_maxSimultaneousTasks = maxSimultaneousTasks;
	}

	public synchronized void schedule(final Runnable task) {
		// Example with a limit of 2: A and B start and C is queued; when A finishes, its listener
		// polls C and starts it.
		if (hasCapacityToRun() && !_isPaused) {
			ListenableFutureTask<Void> futureTask = wrap(task);
			_taskToWrapper.put(task, futureTask);
			_runningTasks.add(task);
			_executor.execute(futureTask);
		} else {
			_queue.add(task);
		}
	}

	public synchronized void resume() {
		if (_isPaused) {
			_isPaused = false;
			// Starts queued tasks up to capacity; the rest start as running tasks complete.
			while (!_isPaused && hasCapacityToRun() && !_queue.isEmpty()) {
				runNextTask();
			}
		}
	}

	public synchronized void pause() {
		_isPaused = true;
	}

	public synchronized boolean isPaused() {
		return _isPaused;
	}

	/**
	 * Only a running task can be cancelled here; a task still in the queue has no wrapper, so it
	 * stays queued.
	 */
	public synchronized void cancel(final Runnable task) {
		final ListenableFuture<Void> futureTask = _taskToWrapper.get(task);
		if (futureTask != null) {
			futureTask.cancel(true);
		}
	}

	public synchronized void cancelAll() {
		_queue.clear();
		for (final Iterator<Runnable> it = _runningTasks.iterator(); it
				.hasNext();) {
			Runnable task = it.next();
			ListenableFuture<Void> futureTask = _taskToWrapper.get(task);
			it.remove();
			// Cancelling completes the future, so its listener runs onTaskComplete on this thread
			// under the same reentrant lock. The task is already out of the set, so iteration
			// stays valid, and the cleared queue leaves nothing to start.
			futureTask.cancel(true);
		}
	}

	synchronized Set<Runnable> getRunningTasks() {
		return new LinkedHashSet<Runnable>(_runningTasks);
	}

	synchronized boolean hasCapacityToRun() {
		return _runningTasks.size() < _maxSimultaneousTasks;
	}

	private synchronized void onTaskComplete(final Runnable task) {
		_taskToWrapper.remove(task);
		_runningTasks.remove(task);
		runNextTask();
	}

	private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
		final ListenableFutureTask<Void> futureTask = ListenableFutureTask
				.create(task, null);
		futureTask.addListener(new Runnable() {
			public void run() {
				onTaskComplete(task);
			}
		}, MoreExecutors.directExecutor());
		return futureTask;
	}

	private synchronized void runNextTask() {
		if (!_isPaused) {
			final Runnable nextTask = _queue.poll();
			if (nextTask != null) {
				schedule(nextTask);
			}
		}
	}
}
