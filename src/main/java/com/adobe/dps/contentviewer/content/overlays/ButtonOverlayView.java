/*
 * Builds a frame holding up to two AssetViews for the current orientation, the normal and the down
 * image, each added to the lifecycle delegate as a child so it loads and unloads with the button.
 * Pressing swaps which of them is visible. A click runs the overlay's CLICK bindings through
 * OverlayBindingActionService and counts a start with the tracker only when executeBindings
 * returns true.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.view.View;

import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.content.AssetView;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.RendererFactory;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.ButtonOverlay;
import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.BitmapUtils;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

/**
 * A button (or a hyperlink made into one): its normal image, its down image while pressed, and
 * on a tap the actions of its click bindings. Without images it is an invisible tappable area.
 */
public class ButtonOverlayView extends FrameOverlayView<ButtonOverlay> {

    private final OverlayBindingActionService _bindingService;
    private final AssetView _normalView;
    private final AssetView _downView;

    public ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation,
            OverlayBindingActionService bindingService, RendererFactory rendererFactory, SignalFactory signalFactory,
            ThreadUtils threadUtils, BitmapUtils bitmapUtils) {
        super(context, article, overlay, new OverlayTracker(overlay, article, OverlayType.BUTTON));
        _bindingService = bindingService;
        // The delegate is built before the assets because addAsset registers each AssetView with
        // it; with no auto start (false, 0), no executor or activity lifecycle service is given.
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, bindingService, false, 0, null, null, signalFactory);

        // Any orientation other than PORTRAIT uses the landscape assets.
        boolean portrait = orientation == Orientation.PORTRAIT;
        Asset normal = portrait ? overlay.portraitNormalAsset : overlay.landscapeNormalAsset;
        Asset down = portrait ? overlay.portraitDownAsset : overlay.landscapeDownAsset;
        _normalView = normal == null ? null : addAsset(context, article, normal, rendererFactory, signalFactory);
        _downView = down == null ? null : addAsset(context, article, down, rendererFactory, signalFactory);
        // The down image starts hidden so only the normal image shows until a press.
        if (_downView != null) {
            _downView.setVisibility(View.INVISIBLE);
        }

        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked();
            }
        });
    }

    private AssetView addAsset(Context context, Article article, Asset asset, RendererFactory rendererFactory, SignalFactory signalFactory) {
        // Both images fill the whole frame and are stacked; the down image is added second, so it
        // is drawn above the normal one.
        AssetView view = new AssetView(context, asset, rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _lifecycleDelegate.addChild(view);
        return view;
    }

    /**
     * Runs the actions of the click bindings.
     */
    void onButtonClicked() {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Button %s clicked", _overlay.id);
        if (_bindingService.executeBindings(this, OnEventOverlayBinding.Type.CLICK)) {
            // false: a click is a start by the reader, not an automatic one.
            _tracker.trackStart(false);
        }
    }

    /**
     * The down image replaces the normal one while the button is held.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Without a down image nothing changes on press. With a down image but no normal one, only
        // the down image is shown and hidden.
        if (_downView != null) {
            _downView.setVisibility(pressed ? View.VISIBLE : View.INVISIBLE);
            if (_normalView != null) {
                _normalView.setVisibility(pressed ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }
}
