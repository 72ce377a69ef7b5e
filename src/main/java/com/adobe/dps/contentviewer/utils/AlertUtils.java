package com.adobe.dps.contentviewer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {

    @Inject
    PreferencesService _preferencesService;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    public AlertUtils() {
    }

    /**
     * Creates an AlertDialog.Builder for the current activity.
     * @return the AlertDialog Builder, null if activity is null
     */
    public AlertDialog.Builder createAlertBuilder() {
        // Returns null instead of throwing, so callers can skip the dialog when no activity is
        // current.
        Activity activity = MainApplication.getCurrentActivity();
        if (activity == null) {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
            return null;
        }
        return new AlertDialog.Builder(activity);
    }

    /**
     * Warns the user before a download over a metered connection if that warning is enabled. Otherwise the positive
     * runnable is run right away.
     * 
     * @param positiveRunnable The runnable that the positive button of the alert will run.
     * @param negativeRunnable The runnable that the negative button of the alert will run.
     */
    public void warnUserIfMeteredConnectionBeforeDownload(final Runnable positiveRunnable, final Runnable negativeRunnable) {
        // The preference stores the disabled state. A missing value therefore means the warning is
        // on.
        boolean is3GWarningEnabled = !_preferencesService.getBoolean(R.string.is_3G_warning_disabled, false);

		// Unless the warning is enabled and the network is metered, positiveRunnable runs at once
		// on the calling thread.
		if (is3GWarningEnabled && _networkUtils.isNetworkMetered()) {
			// Runs on UI because it can be called from a Worker thread.
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					AlertDialog.Builder builder = createAlertBuilder();
					// With no current activity the dialog is skipped and neither runnable runs.
					if (builder == null) {
						return;
					}

					// Shows an alert asking user to begin the download.
					builder.setTitle(R.string.download_over_3G_title);
					builder.setMessage(R.string.download_over_3G_message);
					// Not cancelable, so the dialog closes only through one of its three buttons.
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// positiveRunnable is called without a null check, so it must not be
							// null. When chosen here, it runs on the UI thread.
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					builder.setNeutralButton(R.string.download_over_3G_do_not_warn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// disables the warning and starts the download
							_preferencesService.setBoolean(R.string.is_3G_warning_disabled, true);
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Execute negative runnable if available. Otherwise do nothing
							if (negativeRunnable != null) {
								negativeRunnable.run();
							}
							dialog.dismiss();
						}
					});
					// Shows the alert.
					builder.show();
                }
			});
        } else {
            positiveRunnable.run();
        }
    }
}
