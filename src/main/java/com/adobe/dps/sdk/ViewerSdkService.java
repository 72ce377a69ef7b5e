/*
 * Runs an Android bound service that exposes the content viewer to SDK clients through the
 * IAdobeViewer binder interface. Each onBind starts network monitoring and returns a fresh
 * SdkBinder, and onUnbind stops monitoring. SdkBinder keeps two tables of shims: one keyed by shim
 * name for stateless queries, and one keyed by IPC id for bind, unbind and action calls. The
 * "global" id is preset, and shims register further ids through getIpcId. Both classes pull their
 * dependencies from the application graph in their constructors.
 */
package com.adobe.dps.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.sdk.shims.FolioArchiveShim;
import com.adobe.dps.sdk.shims.FolioDownloadShim;
import com.adobe.dps.sdk.shims.FolioShim;
import com.adobe.dps.sdk.shims.FolioUpdateShim;
import com.adobe.dps.sdk.shims.GlobalActionShim;
import com.adobe.dps.sdk.shims.LibraryUpdateShim;
import com.adobe.dps.sdk.shims.OperationShim;
import com.adobe.dps.sdk.shims.RegisterReceiptShim;
import com.adobe.dps.sdk.shims.SdkShim;
import com.adobe.dps.sdk.shims.SignInShim;
import com.adobe.dps.sdk.shims.SignOutShim;
import com.adobe.dps.sdk.shims.ThrowableShim;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import javax.inject.Inject;

public class ViewerSdkService extends Service {
	@Inject NetworkUtils _networkUtils;
	
	public ViewerSdkService() {
		// Injecting in the constructor guarantees _networkUtils is set before the system can call
		// onBind.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
	
	@Override
	public IBinder onBind(Intent intent)  {
        // Network monitoring begins when a client binds and is paired with
        // stopMonitoringNetworkState in onUnbind.
        _networkUtils.monitorNetworkState();
        
        DpsLog.i(DpsLogCategory.SDK, "Bound to new client.");
		return new SdkBinder(this);
    }
	
	@Override
	public boolean onUnbind(Intent intent) {
		_networkUtils.stopMonitoringNetworkState();
		DpsLog.i(DpsLogCategory.SDK, "Unbound from all clients.");
		// Returning false tells Android not to call onRebind when clients later bind again.
		return false;
	}
	
	@Override
	public void onDestroy() {
		DpsLog.i(DpsLogCategory.SDK, "Service destroyed.");
	}
	
    public static class SdkBinder extends IAdobeViewer.Stub {
    	private Service _service;
    	/**
    	 * Maps IPC ids to shims; every access goes through synchronized(this), because ids are
    	 * added at runtime from getIpcId while binder calls read them.
    	 */
    	private HashMap<String, SdkShim<?>> _ipcIdMap = new HashMap<String, SdkShim<?>>();
    	/**
    	 * Maps shim names to shims; it is filled only in the constructor and then only read, so
    	 * lookups take no lock.
    	 */
    	private HashMap<String, SdkShim<?>> _shimMap = new HashMap<String, SdkShim<?>>();
    	@Inject LibraryModel _libraryModel;
    	@Inject SettingsService _settingsService;    	
    	@Inject BackgroundExecutor _executor;
    	public SdkBinder(Service service) {
    		_service = service;
    		// Injection must happen before the shims are built, because GlobalActionShim and
    		// LibraryUpdateShim receive the injected _libraryModel and _settingsService.
    		MainApplication.getApplication().getApplicationGraph().inject(this);
    		_shimMap.put(GlobalActionShim.getName(), new GlobalActionShim(this, _libraryModel, _settingsService));
    		_shimMap.put(FolioShim.getName(), new FolioShim(this));
    		_shimMap.put(OperationShim.getName(), new OperationShim<>(this));
    		_shimMap.put(FolioDownloadShim.getName(), new FolioDownloadShim(this));
    		_shimMap.put(FolioUpdateShim.getName(), new FolioUpdateShim(this));
    		_shimMap.put(FolioArchiveShim.getName(), new FolioArchiveShim(this));
    		_shimMap.put(RegisterReceiptShim.getName(), new RegisterReceiptShim(this));
    		_shimMap.put(LibraryUpdateShim.getName(), new LibraryUpdateShim(this, _libraryModel));
    		_shimMap.put(SignInShim.getName(), new SignInShim(this));
    		_shimMap.put(SignOutShim.getName(), new SignOutShim(this));
    		_shimMap.put(ThrowableShim.getName(), new ThrowableShim());
    		// The fixed "global" id lets a client bind to the global action shim without first
    		// obtaining an id.
    		_ipcIdMap.put("global", _shimMap.get(GlobalActionShim.getName()));
    	}

		@Override
		public Bundle initialize(Bundle initializationOptions)
				throws RemoteException {
			if(initializationOptions != null && initializationOptions.containsKey("VERSION")) {
				// The client's VERSION is only logged; it does not change what the service does.
				DpsLog.i(DpsLogCategory.SDK, "Connected to SDK Client Version: " + initializationOptions.getInt("VERSION"));
			}
			Bundle b = new Bundle();
			//TODO: Create version listing in SdkShims
			b.putInt("VERSION", 3);
			return b;
		}

		@Override
		public Bundle query(String shim, Bundle parameters) throws RemoteException {
			// Queries are routed by shim name rather than IPC id; an unknown name returns a bundle
			// with SUCCESS set to false.
			SdkShim<?> s = _shimMap.get(shim);
			if(s != null) {
				return s.query(parameters);
			} else {
				Bundle failure = new Bundle();
				failure.putBoolean("SUCCESS", false);
				return failure;
			}
		}
		
		@Override
		public Bundle bind(String uid, IBindingListener listener) throws RemoteException {
			SdkShim<?> s;
			// The lock covers only the map lookup, so the shim's own bind work runs without
			// holding the binder's monitor.
			synchronized(this) {
				s = _ipcIdMap.get(uid);
			}
			if(s != null) {
				return s.bind(uid, listener);
			} else {
				Bundle failure = new Bundle();
				failure.putBoolean("SUCCESS", false);
				return failure;
			}
		}

		@Override
		public Bundle unbind(String uid, IBindingListener listener)
				throws RemoteException {
			SdkShim<?> s;
			synchronized(this) {
				s = _ipcIdMap.get(uid);
			}
			if(s != null) {
				return s.unbind(uid, listener);
			} else {
				Bundle failure = new Bundle();
				failure.putBoolean("SUCCESS", false);
				return failure;
			}
		}

		@Override
		public Bundle action(String uid, String action, Bundle parameters)
				throws RemoteException {
			SdkShim<?> s;
			synchronized(this) {
				s = _ipcIdMap.get(uid);
			}
			if(s != null) {
				return s.action(uid, action, parameters);
			} else {
				Bundle failure = new Bundle();
				failure.putBoolean("SUCCESS", false);
				return failure;
			}
		}

		public synchronized String getIpcId(SdkShim<?> shim) {
			// Each call registers a fresh random UUID for the given shim, so one shim can be
			// reachable under several ids.
			String uid = UUID.randomUUID().toString();
			_ipcIdMap.put(uid, shim);
			return uid;
		}
		
		public SdkShim<?> getShim(String shim) {
			// Returns null for an unregistered name; BundleUtils relies on this to fall back to
			// the generic operation shim.
			return _shimMap.get(shim);
		}

		public <T, ID> QueryBuilder<T, ID> createQueryBuilder(Dao<T, ID> dao, Bundle extras) throws SQLException {
			// Exposes the query builder through the binder so that shims holding only a binder
			// reference can build filtered queries.
			return BundleUtils.createQueryBuilder(dao, extras);
		}
		
		public Service getService() {
			return _service;
		}
    }

}
