/*
 * Drives playback with a runnable that reschedules itself on a main-looper Handler, advancing
 * _frame and decoding each image into the shared bitmap. Lifecycle callbacks post their work to
 * that looper, so _playing, _frame and the bitmap change only on the ui thread. The delegate loads
 * the first frame when the overlay comes near or into view, plays on auto start, stops on unfocus
 * and frees the bitmap on exit-far, while taps toggle playback. Ready state goes from NONE to FULL
 * once a frame has been attempted, and back to NONE on unload.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adobe.dps.contentviewer.analytics.overlays.ITrackableOverlay;
import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.ImageSequenceOverlay;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.utils.BitmapUtils;

/**
 * Plays an image sequence overlay: its images one after another at its frame rate, from the
 * first again when it loops, else stopping on the last. A tap plays or pauses it. Each frame is
 * decoded into the bitmap of the one before, so one bitmap serves the whole sequence.
 */
public class ImageSequenceOverlayView extends View implements IOverlayView, ITrackableOverlay {

    private final Article _article;
    private final ImageSequenceOverlay _overlay;
    private final BitmapUtils _bitmapUtils;
    private final OverlayTracker _tracker;
    private final ForwardingOverlayLifecycleDelegate _lifecycleDelegate;
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _destRect = new Rect();
    private final long _frameIntervalMs;
    private Bitmap _bitmap = null;
    /**
     * -1 means no frame is shown; play and unload reset it to -1 so the next step shows frame 0.
     */
    private int _frame = -1;
    private boolean _playing = false;

    private final Runnable _nextFrame = new Runnable() {
        @Override
        public void run() {
            // A run that was already queued when stop cleared _playing ends here without drawing.
            if (!_playing) {
                return;
            }
            int next = _frame + 1;
            // With 3 images and _frame at 2, next is 3: a looping sequence wraps to 0, and any
            // other stops on frame 2.
            if (next >= _overlay.images.size()) {
                if (!_overlay.loop) {
                    stop();
                    return;
                }
                next = 0;
            }
            showFrame(next);
            // Reschedules itself one interval later; stop breaks the chain by removing the
            // callback.
            _uiHandler.postDelayed(this, _frameIntervalMs);
        }
    };

    public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation, BitmapUtils bitmapUtils,
            ActivityLifecycleService activityLifecycleService) {
        super(context);
        _article = article;
        _overlay = overlay;
        _bitmapUtils = bitmapUtils;
        // Whole milliseconds per frame: 24 fps gives 1000 / 24 = 41. An fps of 0 or less is
        // treated as 1, giving 1000.
        _frameIntervalMs = 1000L / Math.max(1, overlay.fps);
        _tracker = new OverlayTracker(overlay, article, OverlayType.IMAGE_SEQUENCE);
        // No binding service is passed, and the shared auto-start executor is used; the overrides
        // post their view work to the main looper.
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, null, overlay.autoStart, overlay.autoStartDelay,
                ForwardingOverlayLifecycleDelegate.AUTO_START_EXECUTOR, activityLifecycleService, new SignalFactory()) {
            @Override
            public void onNear(int direction, com.adobe.dps.contentviewer.folioview.controller.WindowLocation location) {
                super.onNear(direction, location);
                loadFirstFrameOnUiThread();
            }

            @Override
            public void onInView() {
                super.onInView();
                loadFirstFrameOnUiThread();
            }

            @Override
            public void onAutoStart() {
                _uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        play(true);
                    }
                });
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                _uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                });
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        unload();
                    }
                });
            }
        };
        // The delegate's constructor has already computed FULL, since it has no children; NONE
        // here marks the view as not ready until a frame is decoded.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_playing) {
                    stop();
                } else {
                    // A tap that starts playback is reported to the delegate as a manual start and
                    // tracked as not auto-started.
                    _lifecycleDelegate.manuallyStart();
                    play(false);
                }
            }
        });
    }

    private void loadFirstFrameOnUiThread() {
        _uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loads only when no bitmap is held, so coming near and then into view decodes
                // just once. Math.max turns -1 into frame 0 and otherwise redraws the frame
                // reached before.
                if (_bitmap == null && !_overlay.images.isEmpty()) {
                    showFrame(Math.max(0, _frame));
                }
            }
        });
    }

    /**
     * Decodes the frame into the current bitmap when the sizes allow, else into a new one.
     */
    void showFrame(int index) {
        Asset asset = _overlay.images.get(index);
        Bitmap decoded = null;
        try {
            // Options are built from the current bitmap, which is null before the first frame and
            // after unload.
            decoded = BitmapFactory.decodeFile(asset.uri.getPath(), _bitmapUtils.createOptionsToRecycle(_bitmap, 1));
        } catch (IllegalArgumentException e) {
            // The frame has another size than the bitmap it was to reuse.
            decoded = BitmapFactory.decodeFile(asset.uri.getPath(), _bitmapUtils.createOptionsToRecycle(null, 1));
        } catch (OutOfMemoryError e) {
            // Out of memory leaves decoded null, so the old bitmap stays on screen.
            DpsLog.e(DpsLogCategory.OVERLAYS, "Out of memory decoding frame %d of %s", index, _overlay.id);
        }
        if (decoded == null) {
            DpsLog.w(DpsLogCategory.OVERLAYS, "Frame %s of %s could not be decoded", asset.uri, _overlay.id);
        } else {
            // The old bitmap is recycled only when a different object came back; a decode that
            // reused it returns that same bitmap, which must not be recycled.
            if (_bitmap != null && _bitmap != decoded) {
                _bitmap.recycle();
            }
            _bitmap = decoded;
        }
        // The index advances even when decoding failed, so playback moves on while the last good
        // image stays drawn.
        _frame = index;
        invalidate();
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    /** On the ui thread. */
    void play(boolean autoStarted) {
        if (_playing || _overlay.images.isEmpty()) {
            return;
        }
        _playing = true;
        _tracker.trackStart(autoStarted);
        // A finished sequence that does not loop starts over.
        if (_frame >= _overlay.images.size() - 1) {
            // With 5 images and _frame at 4, it becomes -1 and the first posted step shows frame
            // 0.
            _frame = -1;
        }
        // Posted rather than run directly, so the first frame appears on the next turn of the main
        // looper.
        _uiHandler.post(_nextFrame);
    }

    /** On the ui thread. */
    void stop() {
        if (_playing) {
            _playing = false;
            _uiHandler.removeCallbacks(_nextFrame);
            _tracker.trackStop();
        }
    }

    private void unload() {
        // Playback stops before the bitmap it draws into is recycled.
        stop();
        if (_bitmap != null) {
            _bitmap.recycle();
            _bitmap = null;
        }
        _frame = -1;
        invalidate();
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    }

    public boolean isPlaying() {
        return _playing;
    }

    public int getCurrentFrame() {
        return _frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = _bitmap;
        // The bitmap is read into a local once, and a recycled one is skipped rather than drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            // Stretched to the full view size with filtering; the aspect ratio is not kept.
            _destRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, _destRect, _paint);
        }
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
        // States before NEAR count 0. Otherwise the estimate is 4 bytes per pixel of the first
        // image, since one bitmap serves all frames: 1024 x 768 gives 3,145,728 bytes.
        if (state.ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal() || _overlay.images.isEmpty()) {
            return 0;
        }
        Asset first = _overlay.images.get(0);
        return first.size.width * first.size.height * 4;
    }

    @Override
    public boolean setLayerType(int layerType) {
        super.setLayerType(layerType, null);
        return true;
    }
}
