package com.adobe.dps.contentviewer.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class executes Runnables in an Android Service in a background thread.
 */
public final class AndroidServiceExecutor implements Executor {

	/**
	 * The execution queue
	 */
	private BlockingQueue<Runnable> _queue = new LinkedBlockingQueue<Runnable>();

	/**
	 * The tasks handed to the service.
	 */
	private Set<Runnable> _runningTasks = new HashSet<Runnable>();
	
	/**
	 * The context to bind the Android Service.
	 */
	private Context _context;
	
	/**
	 * The connection between the application and the Android Service.
	 */
	private ServiceConnection _serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (AndroidServiceExecutor.this) {
				_service = ((AndroidService.Binder) binder).getService();
				_connecting = false;
				Runnable command;
				while ((command = _queue.poll()) != null) {
					_runningTasks.add(command);
					_service.execute(command);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (AndroidServiceExecutor.this) {
				_service = null;
				_connecting = false;
			}
		}
	};
	
	/**
	 * The connected AndroidService
	 */
	private AndroidService _service;
	
	/**
	 * Describes if a connection has been requested to the Android Service.
	 */
	private boolean _connecting;

	public AndroidServiceExecutor(Context context) {
		_context = context.getApplicationContext();
	}

	@Override
	public synchronized void execute(Runnable command) {
		// Once connected, tasks bypass the queue and are recorded in _runningTasks.
		if (_service != null) {
			_runningTasks.add(command);
			_service.execute(command);
		} else {
			// Accumulate the command until our Service connection is up.
			_queue.add(command);
			// _connecting keeps bindService from being called again while a bind is pending.
			// Commands wait in _queue until then.
			if (!_connecting) {
				connectToAndroidService();
			}
		}
	}

	/**
	 * Connect to the AndroidService to facilitate asynchronous execution
	 * of Runnables submitted to this executor.
	 */
	private synchronized void connectToAndroidService() {
		if (_service == null) {
			// BIND_AUTO_CREATE starts the service if needed. A failed bind throws out of execute
			// after the command has already been queued.
			if (!_context.bindService(new Intent(_context, AndroidService.class), _serviceConnection, Context.BIND_AUTO_CREATE)) {
				throw new IllegalStateException("Unable to bind to background service!");
			}
			// Set only after bindService succeeds, so a failed bind is retried on the next
			// execute.
			_connecting = true;
		}
	}
	
	/**
	 * Android Service which runs jobs in a Background thread.
	 */
	public static final class AndroidService extends Service {

		/**
		 * The binder logic associated to this service instance.
		 */
		private Binder _binder = new Binder();
		
		/**
		 * The Java executor associated to this service.
		 */
		private Executor _executor = Executors.newSingleThreadExecutor();
		
		@Override
		public IBinder onBind(Intent intent) {
			return _binder;
		}

		@Override
		public void onDestroy() {
			((ExecutorService) _executor).shutdown();
			super.onDestroy();
		}
		
		/**
		 * Execute a task in a background thread.
		 * @param runnable the task
		 */
		public void execute(final Runnable runnable) {
			// Runs the task on this service's _executor rather than on the caller's thread.
			_executor.execute(runnable);
		}
		
		public class Binder extends android.os.Binder {
			
			AndroidService getService() {
				return AndroidService.this;
			}
		}
		
	}
	
}
