package com.adobe.dps.contentviewer.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.adobe.dps.contentviewer.MainApplication;

/**
 * Support-library twin of DpsActivity: keeps MainApplication's current activity up to date for
 * activities that host support fragments.
 */
public class DpsFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DpsActivity.created(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DpsActivity.destroyed(this);
    }
}
