package com.adobe.dps.contentviewer.utils.concurrent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Runs at most _maxSimultaneousTasks tasks at a time on _executor and holds the others until a
 * slot frees. Priorities follow their natural order: the least (most urgent) runs first.
 * With PreemptionOptions.ALLOWED a waiting task is taken by priority, so a more urgent task
 * scheduled later overtakes less urgent ones still waiting, and scheduling a waiting task again
 * with another priority moves it. With NOT_ALLOWED waiting tasks run in the order they were first
 * scheduled. A running task is never stopped; a waiting Future that was cancelled is dropped.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>> {

    public static enum PreemptionOptions {
        ALLOWED, NOT_ALLOWED
    }

    private final Executor _executor;
    private final int _maxSimultaneousTasks;
    private final PreemptionOptions _preemption;

    /**
     * Waiting tasks with their priorities, in the order first scheduled.
     */
    private final LinkedHashMap<Runnable, P> _waiting = new LinkedHashMap<Runnable, P>();
    private final Set<Runnable> _running = new HashSet<Runnable>();

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks, PreemptionOptions preemption) {
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _maxSimultaneousTasks = maxSimultaneousTasks;
        _preemption = preemption;
    }

    /**
     * Schedules the task with the given priority. A task already waiting gets the new priority; a
     * task already running is left alone.
     */
    public void schedule(Runnable task, P priority) {
        synchronized (this) {
            if (_running.contains(task)) {
                return;
            }
            _waiting.put(task, priority);
        }
        runWaitingTasks();
    }

    /**
     * Drops the task if it is still waiting; returns whether it was.
     */
    public synchronized boolean unschedule(Runnable task) {
        return _waiting.remove(task) != null;
    }

    private void runWaitingTasks() {
        List<Runnable> toStart = new ArrayList<Runnable>();
        synchronized (this) {
            while (_running.size() < _maxSimultaneousTasks) {
                Runnable next = takeNext();
                if (next == null) {
                    break;
                }
                _running.add(next);
                toStart.add(next);
            }
        }
        for (final Runnable task : toStart) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        onTaskFinished(task);
                    }
                }
            });
        }
    }

    private void onTaskFinished(Runnable task) {
        synchronized (this) {
            _running.remove(task);
        }
        runWaitingTasks();
    }

    /**
     * Removes and returns the next waiting task to run, skipping cancelled futures; null if none.
     */
    private Runnable takeNext() {
        Runnable best = null;
        P bestPriority = null;
        for (Map.Entry<Runnable, P> entry : new ArrayList<Map.Entry<Runnable, P>>(_waiting.entrySet())) {
            Runnable task = entry.getKey();
            if (task instanceof Future && ((Future<?>) task).isDone()) {
                _waiting.remove(task);
                continue;
            }
            if (_preemption == PreemptionOptions.NOT_ALLOWED) {
                best = task;
                break;
            }
            if (best == null || entry.getValue().compareTo(bestPriority) < 0) {
                best = task;
                bestPriority = entry.getValue();
            }
        }
        if (best != null) {
            _waiting.remove(best);
        }
        return best;
    }
}
