package com.adobe.dps.contentviewer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the places folios can be stored: the app's own external files directory (volume id
 * "internal") and the app directories on further mounted volumes. The list is built on first use
 * and again after each media mount or removal, which also dispatches the storage changed signal.
 */
@Singleton
public class StorageUtils {

    private final Context _context;
    private final StorageLocationFactory _storageLocationFactory;
    private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

    /**
     * Null until first needed. StorageLocation injects this class, so locations must not be made
     * while this singleton is being constructed.
     */
    private List<StorageLocation> _locations = null;

    private final BroadcastReceiver _mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DpsLog.d(DpsLogCategory.UTILS, "Storage changed: %s %s", intent.getAction(), intent.getData());
            synchronized (StorageUtils.this) {
                _locations = null;
            }
            _storageChangedSignal.dispatch(null);
        }
    };

    @Inject
    public StorageUtils(Context context, SignalFactory signalFactory, StorageLocationFactory storageLocationFactory) {
        _context = context;
        _storageLocationFactory = storageLocationFactory;
        _storageChangedSignal = signalFactory.createSignal();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        _context.registerReceiver(_mediaReceiver, filter);
    }

    /**
     * Dispatched after a volume was mounted or removed.
     */
    public Signal<Void> getStorageChangedSignal() {
        return _storageChangedSignal;
    }

    /**
     * The locations available now; the first is the app's own ("internal") one when it exists.
     */
    public synchronized List<StorageLocation> getLocations() {
        if (_locations == null) {
            List<StorageLocation> locations = new ArrayList<StorageLocation>();
            File[] dirs = _context.getExternalFilesDirs(null);
            for (File dir : dirs) {
                if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    continue;
                }
                StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
                if (location != null) {
                    locations.add(location);
                }
            }
            _locations = Collections.unmodifiableList(locations);
        }
        return _locations;
    }

    /**
     * The available location with this volume id, or null when there is none (e.g. the card was
     * removed) or the id is null.
     */
    public StorageLocation getLocation(String volumeId) {
        if (volumeId == null) {
            return null;
        }
        for (StorageLocation location : getLocations()) {
            if (volumeId.equals(location.getVolumeId())) {
                return location;
            }
        }
        return null;
    }

    /**
     * The volume id new downloads go to: the first available location that can be written, or
     * null when none can.
     */
    public String getSelectedLocationVolumeId() {
        for (StorageLocation location : getLocations()) {
            if (location.canWrite()) {
                return location.getVolumeId();
            }
        }
        return null;
    }
}
