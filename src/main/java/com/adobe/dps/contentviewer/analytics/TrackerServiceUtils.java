package com.adobe.dps.contentviewer.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.dps.contentviewer.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Asks the user whether usage data may be recorded.
 */
@Singleton
public class TrackerServiceUtils {
    private final TrackerService _trackerService;
    private AlertDialog _prompt;

    @Inject
    public TrackerServiceUtils(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    /**
     * Shows the opt-in prompt over the activity (once at a time). The answer is stored as the
     * usage tracking preference; dismissing the prompt without answering stores nothing, so the
     * library asks again next time.
     */
    public void showEnableUsageTrackerPrompt(Activity activity) {
        if (activity == null || activity.isFinishing() || (_prompt != null && _prompt.isShowing())) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _trackerService.setTrackerEnabled(which == DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        };
        _prompt = new AlertDialog.Builder(activity)
                .setTitle(R.string.usage_tracker_prompt_title)
                .setMessage(R.string.usage_tracker_prompt_message)
                .setPositiveButton(R.string.usage_tracker_prompt_allow, listener)
                .setNegativeButton(R.string.usage_tracker_prompt_deny, listener)
                .create();
        _prompt.show();
    }
}
