/*
 * Turns folio overlay models into view objects. contentForOverlay picks a builder by the runtime
 * type of the overlay and hands each view the injected services it needs. Image overlays may be
 * wrapped in a crossfade view that layers a thumbnail, a full-resolution view and, for PDFs, a
 * viewport-resolution view. Hyperlink overlays are rewritten into a synthetic button overlay and
 * built through the button path. Multi-state views and state views from createStateView receive
 * this factory instance itself, and two small helpers create the notification layout and builder
 * for audio playback.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.MediaPlaybackManager;
import com.adobe.dps.contentviewer.content.RendererFactory;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.content.overlays.web.WebOverlayView;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.AudioOverlay;
import com.adobe.dps.contentviewer.foliomodel.ButtonOverlay;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.HyperlinkOverlay;
import com.adobe.dps.contentviewer.foliomodel.ImageOverlay;
import com.adobe.dps.contentviewer.foliomodel.ImagePanOverlay;
import com.adobe.dps.contentviewer.foliomodel.ImageSequenceOverlay;
import com.adobe.dps.contentviewer.foliomodel.MultiStateOverlay;
import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.OpenLinkAction;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.PdfAsset;
import com.adobe.dps.contentviewer.foliomodel.RasterAsset;
import com.adobe.dps.contentviewer.foliomodel.ScrollableFrameOverlay;
import com.adobe.dps.contentviewer.foliomodel.VideoOverlay;
import com.adobe.dps.contentviewer.foliomodel.WebviewOverlay;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.folioview.model.VideoOverlayViewModel;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.pdf.PdfManager;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.utils.BitmapUtils;
import com.adobe.dps.contentviewer.utils.MediaUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance is shared per object graph. The fields below are filled by the generated adapter
 * after the implicit no-argument constructor runs, so none of them is set during construction.
 */
@Singleton
public class OverlayFactory
{
    /**
     * The injected collaborators are package-private so the generated adapter can assign them
     * directly. Most are only handed on to view constructors; _rendererFactory and _folioViewModel
     * are also called here.
     */
    @Inject
    RendererFactory _rendererFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    PdfManager _pdfManager;
    @Inject
    FolioViewModel _folioViewModel;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    ActivityLifecycleService _activityLifecycleService;
    @Inject
    OverlayBindingActionService _bindingService;
    @Inject
    BitmapUtils _bitmapUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    MediaPlaybackManager _mediaManager;
    @Inject
    MediaUtils _mediaUtils;

    /**
     * The branches are tested in order and the first instanceof match wins, so a subtype of an
     * earlier-checked class would be built by that earlier branch. An overlay of any other type,
     * or a null overlay, falls through every branch and the method returns null, so callers must
     * handle null.
     */
    public IOverlayView contentForOverlay(Context context, Article article, Overlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        IOverlayView overlayView = null;

        if (overlay instanceof ImageOverlay)
        {
            // Unlike the interactive types, the image path takes no data store. It can also return
            // null when the asset for this orientation is missing.
            overlayView = contentForImageOverlay(context, article, (ImageOverlay) overlay, orientation);
        }
        else if (overlay instanceof HyperlinkOverlay)
        {
            overlayView = contentForHyperlinkOverlay(context, article, (HyperlinkOverlay) overlay, dataStore, orientation);
        }
        else if (overlay instanceof MultiStateOverlay)
        {
            // The MultiStateOverlay branch goes through contentForContainerOverlay, which hands
            // this factory to the MultiStateOverlayView.
            overlayView = contentForContainerOverlay(context, article, (MultiStateOverlay) overlay, dataStore, orientation);
        }
        else if (overlay instanceof ButtonOverlay)
        {
            overlayView = contentForButtonOverlay(context, article, (ButtonOverlay) overlay, dataStore, orientation);
        }
        else if (overlay instanceof WebviewOverlay)
        {
            overlayView = new WebOverlayView(context, article, (WebviewOverlay) overlay, dataStore, _activityLifecycleService, _signalFactory);
        }
        else if (overlay instanceof VideoOverlay)
        {
            // The video view is built from the view model that _folioViewModel holds for this
            // overlay and article, not from the overlay itself. The cast requires getOverlay to
            // return a VideoOverlayViewModel for a VideoOverlay, or a ClassCastException is
            // thrown.
            overlayView = new VideoOverlayView(context, article, (VideoOverlayViewModel) _folioViewModel.getOverlay(overlay, article), orientation, _bindingService, _activityLifecycleService, _signalFactory);
        }
        else if (overlay instanceof ScrollableFrameOverlay)
        {
            overlayView = new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay) overlay, orientation, _signalFactory);
        }
        else if (overlay instanceof ImageSequenceOverlay)
        {
            overlayView = new ImageSequenceOverlayView(article, (ImageSequenceOverlay) overlay, context, orientation, _bitmapUtils, _activityLifecycleService);
        }
        else if (overlay instanceof ImagePanOverlay)
        {
            overlayView = new ImagePanOverlayView(context, article, (ImagePanOverlay) overlay, orientation, _signalFactory);
        }
        else if (overlay instanceof AudioOverlay)
        {
            // Audio takes the widest set of services (playback manager, executor, thread, media
            // and bitmap helpers), all passed straight through.
            overlayView = new AudioOverlayView(context, article, (AudioOverlay) overlay, orientation, _bindingService, _executor, _activityLifecycleService, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
        }

        return overlayView;
    }

    /**
     * Builds up to three ImageOverlayView layers for one asset. A raster asset with no thumbnail
     * yields the single full-resolution view. A raster asset with a thumbnail yields a
     * CrossfadeOverlayView of thumbnail and full view, with no viewport view. A PDF asset always
     * yields a CrossfadeOverlayView, with or without a thumbnail, because its viewport view is
     * never null. When the asset for the orientation is missing, a warning is logged and null is
     * returned.
     */
    private IOverlayView contentForImageOverlay(final Context context, Article article, ImageOverlay overlay, Orientation orientation)
    {
        // Select the asset to use.
        Asset asset;
        Asset thumbnail;

        // Any orientation other than PORTRAIT takes the landscape asset and thumbnail.
        if (orientation == Orientation.PORTRAIT)
        {
            asset = overlay.portraitAsset;
            thumbnail = overlay.portraitPdfThumbnail;
        }
        else
        {
            asset = overlay.landscapeAsset;
            thumbnail = overlay.landscapePdfThumbnail;
        }

        IOverlayView content = null;

        if (asset == null)
        {
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orientation);
        }
        else
        {
            IOverlayView view;
            ImageOverlayView thumbnailView = null;

            // Create a Renderer and IOverlayView for low resolution thumbnail asset
            boolean isPdf = asset instanceof PdfAsset;

            // For a PDF, the thumbnail view renders the thumbnail asset itself. For a raster
            // asset, it is given the thumbnail asset but renders through the renderer for the full
            // asset. Either way it loads at OVERLAY_BACKGROUND priority, ahead of the full view's
            // OVERLAY priority in the layering.
            if (thumbnail != null)
            {
                thumbnailView = new ImageOverlayView(context, article, overlay, thumbnail, orientation,
                        isPdf ? _rendererFactory.rendererForAsset(article, thumbnail)
                        : _rendererFactory.rendererForAsset(article, asset),
                        LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, !isPdf);
            }

            // Create a Renderer and IOverlayView for full resolution asset
            view = new ImageOverlayView(context, article, overlay, asset, orientation,
                    isPdf ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, false)
                    : _rendererFactory.rendererForAsset(article, asset),
                    LoadPriority.ContentType.OVERLAY, _signalFactory, !isPdf);

            // Create a Renderer and IOverlayView for viewport resolution asset
            ImageOverlayView viewportView = null;

            // PDF assets get two renderers from rendererForPdfAsset on the same asset: the full
            // view uses flags (true, false) and this viewport view uses (true, true), loading at
            // OVERLAY_VIEWPORT priority. Raster assets skip this layer.
            if (isPdf)
            {
                viewportView = new ImageOverlayView(context, article, overlay, asset, orientation, _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT, _signalFactory, !isPdf);
            }

            // Either extra layer triggers the crossfade wrapper, which receives null for any layer
            // that was not created. With neither layer, the full-resolution view is returned bare.
            if (viewportView != null || thumbnailView != null)
            {
                // Wrap the thumbnail, full resolution and viewport views in a CrossfadeOverlayView.
                content = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY, thumbnailView, view, viewportView, _signalFactory, article, overlay, -1);
            }
            else
            {
                content = view;
            }

            // The automation description is set on whichever view is returned, so with a crossfade
            // it lands on the wrapper, not the inner layers. This is reached only when the asset
            // is non-null, so content is never null here.
            if (overlay.contentDescriptionForAutomation != null)
            {
                content.getView().setContentDescription(overlay.contentDescriptionForAutomation);
            }
        }

        return content;
    }

    /**
     * Creates a ButtonOverlayView for a link
     *
     * @param context       The Context for the Views
     * @param article       The article
     * @param overlay       The HyperlinkOverlay
     * @param dataStore     An IOverlayDataStore for storing state information
     * @param orientation   The current orientation
     * @return  the finished ButtonOverlayView (or null if the bounds for the current orientation were not supplied)
     */
    private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article, HyperlinkOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        // Stays null when the bounds for the current orientation are missing, and
        // contentForOverlay passes that null on to its caller.
        ButtonOverlayView content = null;
        Rect bounds;

        // Select the portrait or landscape bounds.
        if (orientation == Orientation.PORTRAIT)
        {
            bounds = overlay.portraitBounds;
        }
        else
        {
            bounds = overlay.landscapeBounds;
        }

        // Only the current orientation's bounds must be present, yet both are copied to the
        // synthetic button, so the other orientation may carry null bounds.
        if (bounds != null)
        {
            // Create the appropriate overlay and view for the current orientation.
            ButtonOverlay button = new ButtonOverlay(overlay.id);

            button.portraitBounds = overlay.portraitBounds;
            button.landscapeBounds = overlay.landscapeBounds;
            button.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;

            // Setup the action.
            OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);

            // The single CLICK binding opens overlay.uri, carrying the hyperlink's confirmation
            // and in-application flags unchanged.
            binding.action = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation, overlay.openInApplication);

            button.bindings.add(binding);

            // Use the same asset for both orientations.
            if (overlay.upStateAssetUri != null)
            {
                // Assets are sized from the current orientation's bounds and shared by both
                // orientations. For bounds 200 wide and 50 high, both portrait and landscape
                // normal assets get Dimension(200, 50). Without a URI, the asset fields are left
                // unset.
                button.portraitNormalAsset = button.landscapeNormalAsset = new RasterAsset(overlay.upStateAssetUri, new Dimension(bounds.width(), bounds.height()));
            }

            if (overlay.downStateAssetUri != null)
            {
                button.portraitDownAsset = button.landscapeDownAsset = new RasterAsset(overlay.downStateAssetUri, new Dimension(bounds.width(), bounds.height()));
            }

            // Create the appropriate view.
            content = contentForButtonOverlay(context, article, button, dataStore, orientation);

            // Own tracking is switched off for buttons built from hyperlinks. This has to follow
            // construction because the tracker belongs to the created view.
            content.getTracker().setOwnTrackingEnabled(false);
        }

        return content;
    }

    /**
     * Creates a ButtonOverlayView
     *
     * @param context       The Context for the Views
     * @param article       The article
     * @param overlay       The ButtonOverlay
     * @param dataStore     An IOverlayDataStore for storing state information
     * @param orientation   The current orientation
     * @return  the finished ButtonOverlayView
     */
    private ButtonOverlayView contentForButtonOverlay(Context context, Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        // Plain buttons from contentForOverlay and synthetic ones from contentForHyperlinkOverlay
        // are both built here, so a change to this constructor call affects both.
        return new ButtonOverlayView(article, overlay, dataStore, context, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
    }

    /**
     * Creates a MultiStateOverlayView
     *
     * @param context       The Context for the Views
     * @param article       The article
     * @param overlay       The MultiStateOverlay
     * @param dataStore     An IOverlayDataStore for storing state information
     * @param orientation   The current orientation
     * @return  the finished MultiStateOverlayView
     */
    private MultiStateOverlayView contentForContainerOverlay(Context context, Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        // A new PlaySlideshowTaskFactory is created for each view, while this singleton factory is
        // passed in as a shared instance.
        return new MultiStateOverlayView(article, overlay, dataStore, context, orientation, this, _activityLifecycleService, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils, _bindingService);
    }

    /**
     * Each StateView receives this factory, the folio view helpers and the tracker supplied by the
     * caller, so state content shares the caller's tracker.
     */
    StateView createStateView(Context context, Article article, com.adobe.dps.contentviewer.foliomodel.MultiStateOverlay.State state,
                              IOverlayDataStore dataStore, Orientation orientation, OverlayTracker tracker)
    {
        return new StateView(context, article, state, dataStore, orientation, this, _folioViewUtils, _threadUtils, tracker, _signalFactory);
    }

    /**
     * The package name comes from the application context returned by MainApplication, not from a
     * caller, and the layout is R.layout.audio_notification.
     */
    RemoteViews getViewForAudioNotification() {
        return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.audio_notification);
    }

    /**
     * A new builder is returned on every call; nothing is cached.
     */
    NotificationCompat.Builder getBuilderForAudioNotification(Context context) {
        return new NotificationCompat.Builder(context);
    }
}
