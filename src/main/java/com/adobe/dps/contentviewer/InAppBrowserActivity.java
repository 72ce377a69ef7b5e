/*
 * Shows an in-app browser by hosting one InAppBrowserFragment in the browser container. The
 * fragment reference is saved in the state bundle under "browser_fragment", so a recreated
 * activity reattaches the existing fragment instead of adding a second one.
 */
package com.adobe.dps.contentviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.adobe.dps.contentviewer.utils.DpsFragmentActivity;
import com.adobe.dps.contentviewer.webview.InAppBrowserFragment;

public class InAppBrowserActivity extends DpsFragmentActivity {

    private Fragment _fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_in_app_browser);

        if (savedInstanceState == null) {
            addFragment();
        } else {
            _fragment = getSupportFragmentManager().getFragment(savedInstanceState, "browser_fragment");
            // No fragment was saved in the bundle, so a fresh one is added as on first launch.
            if (_fragment == null) {
                addFragment();
            }
        }
    }

    private void addFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        _fragment = new InAppBrowserFragment();
        _fragment.setRetainInstance(true);
        transaction.add(R.id.browser_container, _fragment, "browser_fragment");
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only stored when a fragment exists; otherwise the restore path finds null and adds a new
        // one.
        if (null != _fragment) {
            getSupportFragmentManager().putFragment(outState, "browser_fragment", _fragment);
        }
    }
}
