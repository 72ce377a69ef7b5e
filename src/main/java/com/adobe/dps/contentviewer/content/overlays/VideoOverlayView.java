/*
 * Wraps a CustomVideoView in a frame overlay and ties its playback to the view model, the
 * lifecycle delegate and overlay actions. The video source is set when the view comes into view
 * and released when it leaves far range; the ready state goes from PARTIAL to FULL once the player
 * is prepared, and back to PARTIAL on unload. Play and pause are reported to the view model and
 * the tracker. A play started by an action keeps its ExecutionDelegate in _playDelegate until
 * completion reports done, or a pause, error, unload or newer play cancels it.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.MediaController;

import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.content.overlays.binding.IOverlayActionTarget;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.model.ContentViewModel.DispatchChange;
import com.adobe.dps.contentviewer.folioview.model.VideoOverlayViewModel;
import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.OverlayAction;
import com.adobe.dps.contentviewer.foliomodel.VideoOverlay;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;

/**
 * Plays a video overlay inside its bounds, with the media controls when the overlay asks for
 * them (a tap toggles playback otherwise). Position and play state live in the overlay's view
 * model, so a view built again resumes where the last one was.
 */
public class VideoOverlayView extends FrameOverlayView<VideoOverlay> implements IOverlayActionTarget {

    private final VideoOverlayViewModel _viewModel;
    private final CustomVideoView _videoView;
    /**
     * Bound to the main looper, so posted work runs on the ui thread whichever thread calls in.
     */
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());
    /**
     * True once the URI has been set and until stopPlayback; _prepared is true only after the
     * player reports prepared for the current load.
     */
    private boolean _loaded = false;
    private boolean _prepared = false;
    /** Told done when the video plays to its end, cancel when it is paused or unloaded first. */
    private ExecutionDelegate _playDelegate = null;

    public VideoOverlayView(Context context, Article article, VideoOverlayViewModel viewModel, Orientation orientation,
            OverlayBindingActionService bindingService, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        super(context, article, viewModel.model, viewModel.getTracker());
        _viewModel = viewModel;
        _videoView = new CustomVideoView(context);
        // The video fills the overlay and is centred in it.
        addView(_videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (_overlay.contentDescriptionForAutomation != null) {
            setContentDescription(_overlay.contentDescriptionForAutomation);
        }
        // With controls, the MediaController handles taps; without them, a click on the frame
        // toggles playback with no delegate.
        if (_overlay.showControls) {
            MediaController controller = new MediaController(context);
            controller.setAnchorView(this);
            _videoView.setMediaController(controller);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(null);
                }
            });
        }
        _videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay(CustomVideoView view) {
                _viewModel.setPlaying(true, VideoOverlayView.this, DispatchChange.YES);
                _viewModel.getTracker().trackVideoStart(view.getCurrentPosition(), view.getDuration());
            }

            @Override
            public void onPause(CustomVideoView view) {
                // The position is saved before playing is set to false, so the model holds the
                // point where playback stopped.
                _viewModel.setSeekTime(view.getCurrentPosition(), view, DispatchChange.YES);
                _viewModel.setPlaying(false, VideoOverlayView.this, DispatchChange.YES);
                _viewModel.getTracker().trackVideoPause(view.getCurrentPosition());
                // A pause ends any play started by an action as canceled.
                finishPlay(true);
            }
        });
        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                _prepared = true;
                // Being prepared is the only step here that raises readiness to FULL.
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            }
        });
        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On reaching the end, the full duration is recorded as the finished time before
                // the model is reset, and a pending play action is told done.
                _viewModel.setFinishedSeekTime(_videoView.getDuration());
                _viewModel.getTracker().trackVideoStop(_videoView.getDuration());
                _viewModel.reset();
                finishPlay(false);
            }
        });
        _videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DpsLog.e(DpsLogCategory.OVERLAYS, "Video %s cannot be played (%d, %d)", _overlay.uri, what, extra);
                finishPlay(true);
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                return true;
            }
        });

        // Autostart takes the overlay's flag and delay and runs through AUTO_START_EXECUTOR; the
        // overrides below add player work to the base behaviour.
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, bindingService, _overlay.autoStart, _overlay.autoStartDelay,
                ForwardingOverlayLifecycleDelegate.AUTO_START_EXECUTOR, activityLifecycleService, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                // Loading here also restores the saved seek time, before playback resumes.
                load();
                // A video that was playing when its last view went away goes on playing.
                if (_viewModel.isPlaying()) {
                    play(null);
                }
            }

            @Override
            public void onAutoStart() {
                // Posted, so start runs on the ui thread.
                _uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        play(null);
                    }
                });
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                _uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the post runs on the ui thread, not at the moment focus was
                        // lost.
                        if (_videoView.isPlaying()) {
                            _videoView.pause();
                        }
                    }
                });
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted like the other player calls, so it runs after any play or pause
                        // already queued on the ui thread.
                        unload();
                    }
                });
            }
        };
        // The view stays PARTIAL until the player is prepared.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
    }

    private void load() {
        // Guarded so that repeated onInView or play calls do not set the source and seek position
        // again.
        if (!_loaded) {
            _loaded = true;
            _videoView.setVideoURI(_overlay.uri);
            _videoView.seekTo(_viewModel.getSeekTime());
        }
    }

    private void unload() {
        if (_loaded) {
            // The position is saved only while playing, and without dispatching the change.
            if (_videoView.isPlaying()) {
                _viewModel.setSeekTime(_videoView.getCurrentPosition(), _videoView, DispatchChange.NO);
            }
            _videoView.stopPlayback();
            _loaded = false;
            _prepared = false;
            // A pending play action is canceled, because the video stops before reaching its end.
            finishPlay(true);
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
        }
    }

    /** On the ui thread. */
    void play(ExecutionDelegate delegate) {
        load();
        // An earlier pending play is canceled before the new delegate takes its place, so each
        // delegate gets exactly one answer.
        finishPlay(true);
        _playDelegate = delegate;
        // If the video is already playing, the new delegate waits for the current playback to end
        // or pause.
        if (!_videoView.isPlaying()) {
            _videoView.start();
        }
    }

    /** On the ui thread. */
    void toggle(ExecutionDelegate delegate) {
        if (_videoView.isPlaying()) {
            _videoView.pause();
            // A pause through toggle completes at once; the delegate is null when the call comes
            // from the click listener.
            if (delegate != null) {
                delegate.done();
            }
        } else {
            play(delegate);
        }
    }

    private void finishPlay(boolean canceled) {
        ExecutionDelegate delegate = _playDelegate;
        // Cleared before the call, so a callback that starts a new play does not have its own
        // delegate answered here.
        _playDelegate = null;
        if (delegate != null) {
            if (canceled) {
                delegate.cancel();
            } else {
                delegate.done();
            }
        }
    }

    public boolean isPrepared() {
        return _prepared;
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        _uiHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (action.type) {
                    case PLAY:
                        // play cancels any earlier pending delegate and keeps this one until the
                        // end or a pause.
                        play(delegate);
                        break;
                    case PAUSE:
                        if (_videoView.isPlaying()) {
                            _videoView.pause();
                        }
                        // PAUSE is reported done whether or not the video was playing.
                        delegate.done();
                        break;
                    case TOGGLE:
                        toggle(delegate);
                        break;
                    default:
                        // Any type other than PLAY, PAUSE and TOGGLE cancels the delegate.
                        delegate.cancel();
                        break;
                }
            }
        });
    }

    public VideoOverlayViewModel getViewModel() {
        return _viewModel;
    }
}
