/*
 * Tracks the operations currently registered, keyed by ID, and assigns generated IDs to operations
 * that arrive without one. A read-write lock guards the map, and ID generation runs only under the
 * write lock. IDs come from a FutureTask run on the background executor; the constructor queues
 * the first one and each use queues the next, so an ID is usually ready before it is needed.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.signal.collection.SignalingHashMap;
import com.adobe.dps.contentviewer.signal.collection.SignalingMap;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationManager 
{
	@Inject
	public OperationManager(BackgroundExecutor executor)
	{
		this._executor = executor;
		_uuidRequest = new FutureTask<String>(_uuidCallable);
		_executor.execute(_uuidRequest);
	}
	
	/**
	 * The lock covers only reading the field; the returned map is the shared live instance and
	 * callers use it outside the lock.
	 */
	public SignalingMap<String, Operation<?>> getCurrentOperations()
	{
		_readLock.lock();
		try
		{
			return _currentOperations;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	/**
	 * If ID generation is interrupted or fails, the error is only logged and put then runs with
	 * the operation's ID still null.
	 */
	void registerOperation(Operation<?> operation)
	{
		_writeLock.lock();
		try 
		{
			if (operation.getId() == null)
			{
				try
				{
					operation.setId(generateOperationId());
				}
				catch (InterruptedException e)
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
				}
				catch (ExecutionException e)
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
				}
			}
			_currentOperations.put(operation.getId(), operation);	

		}
		finally
		{
			_writeLock.unlock();
		}
		
		
	}
	
	void operationComplete(Operation<?> operation)
	{
		_writeLock.lock();
		try 
		{
			_currentOperations.remove(operation.getId());

		}
		finally
		{
			_writeLock.unlock();
		}
	}
	
	/**
	 * Blocks until the queued UUID task finishes; the finally block replaces the task whether get
	 * succeeded or threw, so a failed task is never reused. Callers hold the write lock, which
	 * keeps two threads from taking the same task.
	 */
	private String generateOperationId() throws InterruptedException, ExecutionException
	{
		try
		{
			return _uuidRequest.get();
		}
		finally
		{
			// Queue up another request for the next one.
			_uuidRequest = new FutureTask<String>(_uuidCallable);
			_executor.execute(_uuidRequest);
		}
	}
	
	/**
	 * Each call prefixes a fresh random UUID with Native-.
	 */
	private Callable<String> _uuidCallable = new Callable<String>()
	{
		@Override
		public String call() throws Exception
		{
			return "Native-" + UUID.randomUUID();
		}
	};
	
	BackgroundExecutor _executor;
	private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	private Lock _readLock = _lock.readLock();
	private Lock _writeLock = _lock.writeLock();
	private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
	private FutureTask<String> _uuidRequest = null;
}
