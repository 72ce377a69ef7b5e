/*
 * Offers helpers for naming pool threads and for running or posting Runnables on the main thread,
 * all through one Handler bound to the main Looper.
 */
package com.adobe.dps.contentviewer.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {

	private static final Handler _uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Each factory keeps its own counter, so for base "X" it names threads X-Thread-0, X-Thread-1
	 * and so on, keeping the default factory's other settings.
	 */
	public static ThreadFactory getNamedThreadFactory(final String baseName) {
		final ThreadFactory namedThreadFactory = new ThreadFactory() {

			private int count = 0;

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = Executors.defaultThreadFactory().newThread(r);
				thread.setName(baseName + "-" + "Thread" + "-" + (count++));
				return thread;
			}

		};
		return namedThreadFactory;
	}

	@Inject
	public ThreadUtils() {
	}

	public boolean isMainThread() {
		return (Looper.myLooper() == Looper.getMainLooper());
	}

	public void runOnUiThread(final Runnable runnable) {

		// On the main thread the runnable runs at once, before this method returns; on any other
		// thread it is queued for the main looper.
		if (Looper.getMainLooper() == Looper.myLooper()) {

			runnable.run();
		} else {

			_uiHandler.post(runnable);
		}
	}

	public void postOnUiThread(final Runnable runnable, final long delay,
			final boolean replacePending) {

		// removeCallbacks matches this same Runnable instance, so an earlier pending post of it is
		// dropped and only the new one runs.
		if (replacePending) {
			_uiHandler.removeCallbacks(runnable);
		}
		if (delay > 0) {
			_uiHandler.postDelayed(runnable, delay);
		} else {
			_uiHandler.post(runnable);
		}
	}

	public void post(View view, Runnable runnable) {
		view.post(runnable);
	}

	public void removeUiThreadRunnable(Runnable runnable) {

		_uiHandler.removeCallbacks(runnable);
	}
}
