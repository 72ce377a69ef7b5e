/*
 * A ListView of folio covers that picks how many columns each row holds from its measured width
 * and the device orientation. It can also show an entitlement banner above the covers. During
 * construction it injects its dependencies from the application graph, reads the spacing
 * attributes and the banner settings, and adds the header views. It only accepts a CoverAdapter,
 * which it hands the spacing and later drives through setNumColumns from onMeasure. A LibraryModel
 * change handler shows or hides the banner when the sign-in state changes.
 */
package com.adobe.dps.contentviewer.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.AssetUtils;
import com.adobe.dps.contentviewer.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView {

    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    AssetUtils _assetUtils;

    private float _dpiMultiplier;
    private CoverAdapter _adapter;
    private int _verticalSpacing = 0, _horizontalSpacing = 0;
    private Context _context;
    private AttributeSet _attrs;
    private EntitlementBannerView _entitlementBanner;

    private Boolean _bannerAutoHide;
    private boolean _bannerAvailable = false;

    /**
     * Injection has to come before processAttributes, because that method reads _settingsService
     * and _assetUtils. _context and _attrs must also be set before it. _changeHandler is non-null
     * here because field initializers run before the rest of the constructor body.
     */
    public CoverGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        _context = context;
        _attrs = attrs;
        processAttributes();
        // Divides by DENSITY_DEFAULT (160). A 320 dpi screen gives a multiplier of 2, so widths in
        // onMeasure are compared in density-independent units.
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT;
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        _context = context;
        _attrs = attrs;
        processAttributes();
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT;
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    /**
     * Reads the auto-hide flag and banner availability before addHeaders, because the banner
     * checks need both. The spacing attributes default to 0 pixels. The TypedArray is recycled
     * only after the spacer header has used _verticalSpacing.
     */
    private void processAttributes()
    {
        _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();
        // Spacing in pixels, each defaulting to 0.
        TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
        _horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_android_horizontalSpacing, 0);
        _verticalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_android_verticalSpacing, 0);
        addHeaders();
        a.recycle();
    }

    /**
     * Adapters other than CoverAdapter are silently ignored. The spacing is passed to the adapter
     * before it is attached, so the first CoverGroups are built with it.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof CoverAdapter) {
            ((CoverAdapter)adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
            super.setAdapter(adapter);
            _adapter = (CoverAdapter)adapter;
        }
}

    /**
     * Example: a measured width of 1200 px with a multiplier of 2 gives 600. In portrait that
     * falls in the under-1024 band and yields 3 columns; in landscape it falls in the under-700
     * band and yields 4. setNumColumns only refreshes when the count changes, so repeated measures
     * are cheap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final float measuredWidth = getMeasuredWidth() / _dpiMultiplier;
        // Base the number of columns shown in the grid on the width of the grid. 
        // Provide a different number of columns, depending on portrait or landscape mode.  
        if (_adapter != null) {
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT) {
                if (measuredWidth < 300)
                    _adapter.setNumColumns(1);
                else if (measuredWidth < 512)
                    _adapter.setNumColumns(2);
                else if (measuredWidth < 1024)
                    _adapter.setNumColumns(3);
                else
                    _adapter.setNumColumns(4);
            } else {
                if (measuredWidth < 400)
                    _adapter.setNumColumns(2);
                else if (measuredWidth < 500)
                    _adapter.setNumColumns(3);
                else if (measuredWidth < 700)
                    _adapter.setNumColumns(4);
                else if (measuredWidth < 1024)
                    _adapter.setNumColumns(5);
                else
                    _adapter.setNumColumns(6);
            }
        }
    }

    /**
     * The banner, if configured, goes in first, followed by a blank header as tall as the vertical
     * spacing. This puts a gap above the first row of covers.
     */
    private void addHeaders() {
        addEntitlementBanner();

        View v = new View(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _verticalSpacing);
        v.setLayoutParams(params);
        addHeaderView(v);
    }

    /**
     * The banner is inflated and added as a header whenever it is configured, but it starts
     * hidden. This lets the sign-in handler toggle its visibility later without adding another
     * header.
     */
    private void addEntitlementBanner() {
        //Only add the banner when the feature is enabled
        if (entitlementBannerConfigured()) {
            //Inflate the banner layout
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View bannerContainerView = inflater.inflate(R.layout.entitlement_banner_view, null);
            _entitlementBanner = (EntitlementBannerView) bannerContainerView.findViewById(R.id.banner_view);
            _entitlementBanner.setVisibility(View.GONE);
            addHeaderView(bannerContainerView);

            // Show the banner unless it auto-hides while signed in.
            if(canShowEntitlementBanner()) {
                _entitlementBanner.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * The banner shows unless the auto-hide setting is true and the user is signed in. A missing
     * (null) setting counts as not auto-hiding.
     */
    private boolean canShowEntitlementBanner() {
        return entitlementBannerConfigured() && (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide);
    }

    private boolean entitlementBannerConfigured() {
        return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }

    /**
     * Checking entitlementBannerConfigured first means _entitlementBanner is only read when the
     * banner was inflated.
     */
    private boolean isShowingEntitlementBanner(){
        return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE;
    }

    /**
     * Acts only on "isSignedIn" changes, and only when the desired and actual banner states
     * differ. The flip is posted to the view's thread and re-reads the current visibility there.
     * Each posted run inverts the banner's visibility rather than setting it to a computed target.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler =
            new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
                public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
                    for (PropertyChange<LibraryModel> change: changes) {
                        if (change.getPropertyName().equals("isSignedIn")){
                            if( canShowEntitlementBanner() != isShowingEntitlementBanner()){
                            // If we should show the banner but aren't,
                            // or we shouldn't show the banner but are, flip it.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(isShowingEntitlementBanner()) {
                                            _entitlementBanner.setVisibility(View.GONE);
                                        } else {
                                            _entitlementBanner.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            };
}
