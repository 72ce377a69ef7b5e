/*
 * Shows the play/pause button of one audio overlay and links it to an AudioPlayable that owns the
 * sound. Every play state change reaches updateForPlayState on the UI thread, which redraws the
 * button and settles the pending ExecutionDelegate: done when the sound ends, canceled when it is
 * paused or replaced. Taps, binding actions and auto-start all go through play and toggle. The
 * lifecycle delegate decodes the optional custom images on the background executor at NEAR or
 * IN_VIEW. On exit from the far range it stops the sound and frees the bitmaps, and the ready
 * state follows whether those images are loaded.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.adobe.dps.contentviewer.analytics.overlays.ITrackableOverlay;
import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.content.IPlayableContent;
import com.adobe.dps.contentviewer.content.MediaPlaybackManager;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.content.delegates.IPlayable;
import com.adobe.dps.contentviewer.content.overlays.binding.IOverlayActionTarget;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.AudioOverlay;
import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.OverlayAction;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.utils.BitmapUtils;
import com.adobe.dps.contentviewer.utils.MediaUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

/**
 * The play/pause button of an audio overlay: its play image while the sound is stopped or
 * paused, its pause image while it plays (the platform's icons when the overlay has none). A tap
 * plays or pauses the sound, which goes on in the background through BackgroundAudioService.
 */
public class AudioOverlayView extends ImageView implements IOverlayView, IOverlayActionTarget, ITrackableOverlay, IPlayableContent {

    private final Article _article;
    private final AudioOverlay _overlay;
    private final ThreadUtils _threadUtils;
    private final BackgroundExecutor _executor;
    private final BitmapFactory _bitmapFactory;
    private final AudioPlayable _playable;
    private final OverlayTracker _tracker;
    private final ForwardingOverlayLifecycleDelegate _lifecycleDelegate;
    private RefCountedBitmap _playImage = null;
    private RefCountedBitmap _pauseImage = null;
    /**
     * Set under the view's lock when a decode starts and cleared by unloadImages; the UI-thread
     * callback of a decode reads it to drop bitmaps that arrive after an unload.
     */
    private boolean _imagesRequested = false;
    /** Told done when the sound ends, cancel when it is paused first. */
    private ExecutionDelegate _playDelegate = null;

    /**
     * Order matters: the playable and its listener come first, then the lifecycle delegate, whose
     * overrides use the playable and the images; showPlayState runs last so a taken-over playing
     * sound shows its pause image at once.
     */
    public AudioOverlayView(Context context, Article article, AudioOverlay overlay, Orientation orientation, OverlayBindingActionService bindingService,
            BackgroundExecutor executor, ActivityLifecycleService activityLifecycleService, ThreadUtils threadUtils, MediaUtils mediaUtils,
            MediaPlaybackManager mediaManager, BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory) {
        super(context);
        _article = article;
        _overlay = overlay;
        _threadUtils = threadUtils;
        _executor = executor;
        _bitmapFactory = bitmapFactory;
        _tracker = new OverlayTracker(overlay, article, OverlayType.AUDIO);
        // A sound still playing from an earlier view of this overlay is taken over.
        AudioPlayable active = AudioPlayable.findActive(String.valueOf(overlay.uri));
        // A playable found by uri is reused only if it belongs to this very overlay object;
        // otherwise a new playable is built for it.
        _playable = active != null && active.getAudioOverlay() == overlay ? active : new AudioPlayable(overlay, article, mediaUtils, mediaManager);
        // State changes are reported from whichever thread called into the playable, so the view
        // update is posted to the UI thread.
        _playable.setPlayStateListener(new AudioPlayable.PlayStateListener() {
            @Override
            public void onPlayStateChanged(AudioPlayable playable) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateForPlayState();
                    }
                });
            }
        });

        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, bindingService, overlay.autoStart, overlay.autoStartDelay, executor,
                activityLifecycleService, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                // loadImages starts a decode only once until unloadImages runs, so calling it from
                // both NEAR and IN_VIEW decodes at most once.
                loadImages();
            }

            @Override
            public void onNear(int direction, WindowLocation location) {
                super.onNear(direction, location);
                loadImages();
            }

            @Override
            public void onAutoStart() {
                // No delegate to report to; autoStarted is true so the tracker records an
                // automatic start.
                play(null, true);
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                // Stopping releases the MediaPlayer and sends the stop intent that ends the
                // background service and its notification.
                _playable.stop();
                // unloadImages changes the view's drawable, so it is posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unloadImages();
                    }
                });
            }
        };
        // With no custom images the platform icons are always at hand, so the content is FULL at
        // once; otherwise it is NONE until loadImages installs the bitmaps.
        _lifecycleDelegate.setReadyState(overlay.playAsset == null && overlay.pauseAsset == null
                ? IContentLifecycle.ReadyState.FULL : IContentLifecycle.ReadyState.NONE);

        setScaleType(ScaleType.FIT_XY);
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is told of a manual start only for a tap while in view; the toggle
                // itself happens in any state.
                if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                    _lifecycleDelegate.manuallyStart();
                }
                toggle(null);
            }
        });
        showPlayState();
    }

    /**
     * Any delegate left from an earlier play is canceled first, so at most one is pending. The new
     * one is told done when the sound ends. If the sound already plays, neither the tracker nor
     * the playable is called again, but the delegate is still replaced.
     */
    void play(ExecutionDelegate delegate, boolean autoStarted) {
        finishPlay(true);
        _playDelegate = delegate;
        if (!_playable.isPlaying()) {
            _tracker.trackStart(autoStarted);
            _playable.play();
        }
    }

    /**
     * Pausing completes the delegate at once; starting hands it to play, so it completes only when
     * the sound ends.
     */
    void toggle(ExecutionDelegate delegate) {
        if (_playable.isPlaying()) {
            _playable.pause();
            if (delegate != null) {
                delegate.done();
            }
        } else {
            play(delegate, false);
        }
    }

    /**
     * No player held means the sound ended or was stopped: tracking stops and the pending delegate
     * is done. A held player that is not playing means paused, so the pending delegate is
     * canceled. Example: PLAY with delegate D, then the sound completes, stop releases the player,
     * isActive is false, and D.done() runs.
     */
    private void updateForPlayState() {
        showPlayState();
        if (!_playable.isActive()) {
            _tracker.trackStop();
            finishPlay(false);
        } else if (!_playable.isPlaying()) {
            finishPlay(true);
        }
    }

    /**
     * The field is cleared before the delegate is called, so each delegate is told once even if
     * its callback starts another play.
     */
    private void finishPlay(boolean canceled) {
        ExecutionDelegate delegate = _playDelegate;
        _playDelegate = null;
        if (delegate != null) {
            if (canceled) {
                delegate.cancel();
            } else {
                delegate.done();
            }
        }
    }

    private void showPlayState() {
        boolean playing = _playable.isPlaying();
        // While playing the button shows the pause image, otherwise the play image; if that bitmap
        // is absent or freed, the platform media icon is used.
        RefCountedBitmap image = playing ? _pauseImage : _playImage;
        if (image != null && image.getBitmap() != null) {
            setImageBitmap(image.getBitmap());
        } else {
            setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    private void loadImages() {
        // Check and set share the lock, so of several requests only the first starts a decode; an
        // overlay with neither asset never decodes.
        synchronized (this) {
            if (_imagesRequested || (_overlay.playAsset == null && _overlay.pauseAsset == null)) {
                return;
            }
            _imagesRequested = true;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Either asset may be null, giving a null bitmap that showPlayState replaces with
                // the platform icon.
                final RefCountedBitmap play = decode(_overlay.playAsset);
                final RefCountedBitmap pause = decode(_overlay.pauseAsset);
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // unloadImages ran while decoding, so the new bitmaps are released instead
                        // of installed, keeping their reference counts balanced.
                        if (!_imagesRequested) {
                            release(play);
                            release(pause);
                            return;
                        }
                        _playImage = play;
                        _pauseImage = pause;
                        showPlayState();
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                    }
                });
            }
        });
    }

    private RefCountedBitmap decode(Asset asset) {
        return asset == null ? null : _bitmapFactory.decodeFile(asset.uri.getPath());
    }

    private static void release(RefCountedBitmap bitmap) {
        if (bitmap != null) {
            bitmap.release();
        }
    }

    private void unloadImages() {
        synchronized (this) {
            _imagesRequested = false;
        }
        // The drawable is cleared before the bitmaps are released so the view no longer points at
        // them; showPlayState then falls back to the platform icons.
        setImageDrawable(null);
        release(_playImage);
        release(_pauseImage);
        _playImage = null;
        _pauseImage = null;
        showPlayState();
        // Mirrors the constructor: only an overlay with custom images drops back to NONE.
        if (_overlay.playAsset != null || _overlay.pauseAsset != null) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        }
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        // Binding actions are posted to the UI thread. PAUSE completes its delegate at once; any
        // type other than PLAY, PAUSE or TOGGLE cancels it.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action.type) {
                    case PLAY:
                        play(delegate, false);
                        break;
                    case PAUSE:
                        _playable.pause();
                        delegate.done();
                        break;
                    case TOGGLE:
                        toggle(delegate);
                        break;
                    default:
                        delegate.cancel();
                        break;
                }
            }
        });
    }

    public AudioPlayable getPlayable() {
        return _playable;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _playable;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // Images are held only from NEAR on, so FAR and OUTSIDE cost 0. Otherwise each asset with
        // a known size counts 4 bytes per pixel: play 100x50 and pause 100x50 give 2*100*50*4 =
        // 40000.
        if (state.ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal()) {
            return 0;
        }
        int total = 0;
        for (Asset asset : new Asset[] { _overlay.playAsset, _overlay.pauseAsset }) {
            if (asset != null && asset.size != null) {
                total += asset.size.width * asset.size.height * 4;
            }
        }
        return total;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Applied with no paint; true reports the layer type as set.
        super.setLayerType(layerType, null);
        return true;
    }
}
