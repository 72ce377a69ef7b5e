/*
 * Stacks up to three content views and fades the foreground in over the background: an optional
 * background placeholder, a required foreground, and an optional scalable viewport overlay on top.
 * The inner lifecycle delegate forwards each lifecycle event and visibility blocker to the
 * children. Ready-state signals from the children drive updateReadyState and the blocking that
 * hides or shows each layer. A fade starts when the foreground accepts removal of a visibility
 * blocker, and it can be requested from any thread. Off the UI thread the request is posted, or it
 * is deferred to onAttachedToWindow if the view has no handler yet; _needsCrossfadeOnAttach serves
 * as both the pending flag and the lock. Scaling calls are passed down to the children under a
 * lock on this view.
 */
package com.adobe.dps.contentviewer.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegate;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.UiUtils;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class CrossfadeView extends ViewGroup implements IContent, IScalableContent, OnImmediateScreenChangeListener
{
  /**
   * Injected in the constructor through the application graph before any other field is set; used
   * to test for the UI thread and to post to it.
   */
  @Inject ThreadUtils                                   _threadUtils;
  
  /**
   * Optional; shown beneath the foreground and hidden or shown again through a visibility blocker
   * keyed on this view.
   */
  protected final IContent                              _backgroundView;
  protected final IContent                              _foregroundView;
  /**
   * Optional and must implement IScalableContent, which the constructor checks; added last, so it
   * is drawn above the other two.
   */
  protected final IContent                              _viewportView;
  /**
   * Crossfade length in milliseconds, as passed to AlphaAnimation.setDuration. Zero or less skips
   * the animation, and a negative value also drops a crossfade that was deferred to attach.
   */
  private final int                                     _crossfadeDuration;
  protected final ContentLifecycleDelegate              _lifecycleDelegate;
  /**
   * Stays null when there is no background view, and only then is
   * _foregroundChangingVisibilityHandler null too.
   */
  private Signal.Handler<IContent>                      _backgroundReadyHandler       = null;
  private final Signal.Handler<IContent>                _foregroundReadyHandler;
  private final Signal.Handler<Integer>                 _foregroundChangingVisibilityHandler;
  
  /**
   * Set when a crossfade is requested off the UI thread before the view has a handler, and
   * consumed by onAttachedToWindow. It is also the monitor that orders that check against
   * attachment.
   */
  private final AtomicBoolean                           _needsCrossfadeOnAttach       = new AtomicBoolean(false);
  /**
   * True from the moment a crossfade is requested until its animation ends, it is cancelled, or it
   * is skipped for a non-positive duration. While it is true, the foreground-visible handler does
   * not hide the background.
   */
  private final AtomicBoolean                           _crossfadeToForegroundInitiated = new AtomicBoolean(
                                                                                            false);
  
  /**
   * Last viewport scale applied. Because it starts at 1, a non-forced first call with factor 1
   * does nothing.
   */
  private float                                         _viewportViewScale            = 1f;
  /**
   * Scratch rectangles reused by both scaling methods, which is why those methods hold the lock on
   * this view while filling them.
   */
  private final Rect                                    _viewPositionRect             = new Rect(0, 0, 0, 0);
  private final Rect                                    _viewportRect                 = new Rect(0, 0, 0, 0);
  
  /**
   * Posted to the UI thread when a crossfade is requested from another thread while the view is
   * attached.
   */
  private final Runnable                                _crossfadeRunnable            = new Runnable()
                                                                                      {
                                                                                        @Override
                                                                                        public void run()
                                                                                        {
                                                                                          crossfadeToForegroundView();
                                                                                        }
                                                                                      };
  
  public CrossfadeView(
      final Context context,
      LoadPriority.ContentType contentType,
      IContent backgroundView,
      IContent foregroundView,
      IContent viewportView,
      SignalFactory signalFactory,
      int crossfadeDuration)
  {
    super(context);
    
    ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
    
    // The foreground is mandatory because every lifecycle forward, ready computation and memory
    // estimate dereferences it; the background and viewport may be null.
    if (foregroundView == null)
      throw new IllegalArgumentException("Foreground view was null");
    if (viewportView != null && !(viewportView instanceof IScalableContent))
      throw new IllegalArgumentException("Viewport view must implement IScalableContent");
      
    _backgroundView = backgroundView;
    _foregroundView = foregroundView;
    _viewportView = viewportView;
    _crossfadeDuration = crossfadeDuration;
    
    // Composite lifecycle: each event goes to the background, then the foreground, then the
    // viewport, skipping absent ones. The base implementation runs only after that, so the
    // children see each change before this view handles it.
    _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
      @Override
      public void onInView()
      {
        if (_backgroundView != null)
          _backgroundView.getLifecycleDelegate().onInView();
        _foregroundView.getLifecycleDelegate().onInView();
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onInView();
        
        super.onInView();
      }
      
      @Override
      public void onNear(int pageNumber, WindowLocation locationInWindow)
      {
        if (_backgroundView != null)
          _backgroundView.getLifecycleDelegate().onNear(pageNumber, locationInWindow);
        _foregroundView.getLifecycleDelegate().onNear(pageNumber, locationInWindow);
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onNear(pageNumber, locationInWindow);
        
        super.onNear(pageNumber, locationInWindow);
      }
      
      @Override
      public void onFar(int pageNumber, WindowLocation locationInWindow)
      {
        if (_backgroundView != null)
          _backgroundView.getLifecycleDelegate().onFar(pageNumber, locationInWindow);
        _foregroundView.getLifecycleDelegate().onFar(pageNumber, locationInWindow);
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onFar(pageNumber, locationInWindow);
          
        // Recomputed from the children's states after they have handled onFar, before the base
        // handling runs.
        CrossfadeView.this.updateReadyState();
        
        super.onFar(pageNumber, locationInWindow);
      }
      
      @Override
      public void onOutside()
      {
        if (_backgroundView != null)
          _backgroundView.getLifecycleDelegate().onOutside();
        _foregroundView.getLifecycleDelegate().onOutside();
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onOutside();
        
        // Once outside, the composite is reported as not ready regardless of what the children
        // report; onExitFar below does the same.
        setReadyState(IContentLifecycle.ReadyState.NONE);
        
        super.onOutside();
      }
      
      @Override
      public void onExitFar()
      {
        if (_backgroundView != null)
          _backgroundView.getLifecycleDelegate().onExitFar();
        _foregroundView.getLifecycleDelegate().onExitFar();
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onExitFar();
        
        setReadyState(IContentLifecycle.ReadyState.NONE);
        
        super.onExitFar();
      }
      
      // Blockers go only to the viewport and foreground, and the returned value is the
      // foreground's. The background is hidden and shown separately by the visibility handlers.
      @Override
      public boolean addVisibilityBlocker(Object blocker)
      {
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().addVisibilityBlocker(blocker);
        return _foregroundView.getLifecycleDelegate().addVisibilityBlocker(blocker);
      }
      
      @Override
      public boolean removeVisibilityBlocker(Object blocker)
      {
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().removeVisibilityBlocker(blocker);
        
        // A successful removal on the foreground starts the crossfade; the viewport's result is
        // ignored.
        if (_foregroundView.getLifecycleDelegate().removeVisibilityBlocker(blocker))
        {
          postCrossfadeToForegroundView();
          return true;
        }
        return false;
      }
    };
    
    // Keeps the foreground hidden until it is fully ready. Anything short of FULL cancels a
    // running fade and blocks the foreground again. FULL lifts this view's blocker, which can
    // start the fade through removeVisibilityBlocker above.
    _foregroundReadyHandler = new Signal.Handler<IContent>() {
      @Override
      public void onDispatch(IContent content)
      {
        if (content.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL)
        {
          postCancelCrossfadeToForegroundView();
          _lifecycleDelegate.addVisibilityBlocker(CrossfadeView.this);
        }
        else
        {
          _lifecycleDelegate.removeVisibilityBlocker(CrossfadeView.this);
        }
        
        updateReadyState();
      }
    };
    _foregroundView.getLifecycleDelegate().addReadyToDisplayHandler(_foregroundReadyHandler);
    
    // Add the background view if it exists
    if (_backgroundView != null)
    {
      // Added first, so it is drawn beneath the foreground and the viewport; index -1 appends.
      addView(_backgroundView.getView(), -1);
      
      // When the foreground is NONE, a background change can move the composite between NONE and
      // PARTIAL, so it also triggers updateReadyState.
      _backgroundReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent content)
        {
          updateReadyState();
        }
      };
      _backgroundView.getLifecycleDelegate().addReadyToDisplayHandler(_backgroundReadyHandler);
      
      // When the foreground reports VISIBLE outside a crossfade, the background is hidden at once.
      // During a crossfade the background stays until onAnimationEnd hides it. INVISIBLE unblocks
      // the background, and other values such as GONE are ignored.
      _foregroundChangingVisibilityHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(Integer visibility)
        {
          switch (visibility)
          {
          case View.VISIBLE:
            if (!_crossfadeToForegroundInitiated.get())
              _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
            break;
          case View.INVISIBLE:
            _backgroundView.getLifecycleDelegate().removeVisibilityBlocker(CrossfadeView.this);
            break;
          }
        }
      };
      _foregroundView.getLifecycleDelegate().getChangingVisibilitySignal()
          .add(_foregroundChangingVisibilityHandler);
    }
    else
    {
      _foregroundChangingVisibilityHandler = null;
    }
    
    addView(_foregroundView.getView(), -1);
    
    if (_viewportView != null)
      addView(_viewportView.getView(), -1);
  }
  
  @Override
  public IContentLifecycle getLifecycleDelegate()
  {
    return _lifecycleDelegate;
  }
  
  @Override
  public void onImmediateScreenEnter()
  {
    // The entry event goes to the background only while the foreground is not FULL, and only if
    // the background listens for it.
    if (_backgroundView instanceof OnImmediateScreenChangeListener)
    {
      if (_foregroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL)
        ((OnImmediateScreenChangeListener)_backgroundView).onImmediateScreenEnter();
    }
  }
  
  @Override
  public void onImmediateScreenExit()
  {
  }
  
  private void updateReadyState()
  {
    // The foreground state is passed straight through; only a NONE foreground falls back to the
    // background. Example: foreground NONE with background PARTIAL gives PARTIAL, and foreground
    // NONE with no background gives NONE.
    switch (_foregroundView.getLifecycleDelegate().getReadyState())
    {
    case FULL:
      _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
      break;
    case PARTIAL:
      _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
      break;
    case NONE:
      if (_backgroundView != null
          && _backgroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.NONE)
      {
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
      }
      else
      {
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
      }
      break;
    }
  }
  
  private void postCrossfadeToForegroundView()
  {
    // Marked before any dispatch, so a deferred or posted fade still passes the check in
    // crossfadeToForegroundView, and a cancel issued in between can clear it.
    _crossfadeToForegroundInitiated.set(true);
    if (_threadUtils.isMainThread())
    {
      crossfadeToForegroundView();
    }
    else
    {
      // Locked on the same monitor as onAttachedToWindow, so a request cannot be lost between the
      // getHandler check and attachment; getHandler is null while the view is detached.
      synchronized (_needsCrossfadeOnAttach)
      {
        if (getHandler() == null)
        {
          _needsCrossfadeOnAttach.set(true);
        }
        else
        {
          _threadUtils.postOnUiThread(_crossfadeRunnable, 0L, true);
        }
      }
    }
  }
  
  private void crossfadeToForegroundView()
  {
    if (!_threadUtils.isMainThread())
      throw new RuntimeException("Crossfading must be performed on the ui thread");
      
    // If a cancel ran after the request, it cleared the flag, so a stale posted or deferred fade
    // does nothing here.
    if (_crossfadeToForegroundInitiated.get())
    {
      if (_crossfadeDuration > 0)
      {
        // Fill-after keeps the foreground at full opacity when the animation stops, and the start
        // time is taken from the animation clock so the fade is timed from now.
        AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setDuration(_crossfadeDuration);
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation)
          {
          }
          
          @Override
          public void onAnimationRepeat(Animation animation)
          {
          }
          
          @Override
          public void onAnimationEnd(Animation animation)
          {
            // Once the foreground has faded in completely it covers the
            // background, so the background can be hidden.
            if (_backgroundView != null)
              _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
            _crossfadeToForegroundInitiated.set(false);
          }
        });
        showAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        _foregroundView.getView().setAnimation(showAnimation);
      }
      else
      {
        // With no positive duration nothing animates, and the request is simply marked done.
        _crossfadeToForegroundInitiated.set(false);
      }
    }
  }
  
  private void postCancelCrossfadeToForegroundView()
  {
    if (_threadUtils.isMainThread())
    {
      cancelCrossfadeToForegroundView();
    }
    else
    {
      // Off the UI thread the cancel mirrors postCrossfadeToForegroundView. If the view is
      // detached it drops a pending deferred fade; if attached it posts the cancel through
      // View.post.
      synchronized (_needsCrossfadeOnAttach)
      {
        if (getHandler() == null)
        {
          _needsCrossfadeOnAttach.set(false);
        }
        else
        {
          post(new Runnable() {
            @Override
            public void run()
            {
              cancelCrossfadeToForegroundView();
            }
          });
        }
      }
    }
  }
  
  private void cancelCrossfadeToForegroundView()
  {
    if (!_threadUtils.isMainThread())
      throw new RuntimeException("Crossfading must be performed on the ui thread");
      
    // getAndSet makes the clear happen at most once per request, and clearAnimation stops a fade
    // that is still running on the foreground.
    boolean wasCrossfading = _crossfadeToForegroundInitiated.getAndSet(false);
    if (wasCrossfading)
    {
      _foregroundView.getView().clearAnimation();
    }
  }
  
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    
    synchronized (_needsCrossfadeOnAttach)
    {
      // The pending flag is consumed even when the duration is negative, which drops the deferred
      // fade in that case. Otherwise the fade is requested again on the UI thread, so it runs at
      // once.
      if (_needsCrossfadeOnAttach.getAndSet(false) && _crossfadeDuration >= 0)
        postCrossfadeToForegroundView();
    }
  }
  
  @Override
  public void setScalingFactor(
      float modelScalingFactor,
      float viewportScalingFactor,
      Rect viewportWhenScaled,
      boolean force)
  {
    synchronized (this)
    {
      // Skipped when the factor is unchanged and the call is not forced. Non-positive factors are
      // ignored entirely, leaving the stored scale as it was.
      if (force || viewportScalingFactor != _viewportViewScale)
      {
        if (viewportScalingFactor > 0f)
        {
          _viewportViewScale = viewportScalingFactor;
          
          // Background and foreground are cast without a check, so both must implement
          // IScalableContent or this throws ClassCastException. They get no viewport rectangle;
          // only the viewport child is positioned against one.
          if (_backgroundView != null)
            ((IScalableContent)_backgroundView).setScalingFactor(
                modelScalingFactor,
                viewportScalingFactor,
                null,
                force);
                
          ((IScalableContent)_foregroundView).setScalingFactor(
              modelScalingFactor,
              viewportScalingFactor,
              null,
              force);
              
          if (_viewportView != null)
          {
            // The viewport child's rectangle is derived through UiUtils from this view's current
            // bounds in its parent and the given viewport.
            _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
            UiUtils.setChildViewportRectRelativeToParentViewportRect(
                _viewPositionRect,
                viewportWhenScaled,
                _viewportRect);
            ((IScalableContent)_viewportView).setScalingFactor(
                modelScalingFactor,
                viewportScalingFactor,
                _viewportRect,
                force);
          }
          
          requestLayout();
        }
      }
    }
  }
  
  @Override
  public void setViewportWhenScaled(Rect viewportRect, boolean force)
  {
    synchronized (this)
    {
      // Only the viewport child tracks the viewport, so without one this call does nothing.
      if (_viewportView != null)
      {
        _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
        UiUtils.setChildViewportRectRelativeToParentViewportRect(
            _viewPositionRect,
            viewportRect,
            _viewportRect);
        ((IScalableContent)_viewportView)
            .setViewportWhenScaled(_viewportRect, force);
      }
    }
  }
  
  @Override
  public View getView()
  {
    return this;
  }
  
  @Override
  public boolean setLayerType(int layerType)
  {
    // NOOP - we just let the children do what they will
    return false;
  }
  
  @Override
  public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
  {
    // Sum over all present children. Example: foreground 40 and background 10 with no viewport
    // gives 50.
    int amount = _foregroundView.getMemoryEstimate(state);
    if (_backgroundView != null)
      amount += _backgroundView.getMemoryEstimate(state);
    if (_viewportView != null)
      amount += _viewportView.getMemoryEstimate(state);
    return amount;
  }
  
  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
  {
    // Takes the full offered size whatever the spec mode, then lets each child be at most that
    // large.
    final int width = MeasureSpec.getSize(widthMeasureSpec);
    final int height = MeasureSpec.getSize(heightMeasureSpec);
    
    setMeasuredDimension(width, height);
    
    // Ensure child elements get measured as well
    for (int index = 0; index < getChildCount(); index++)
    {
      View child = getChildAt(index);
      child.measure(
          MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
          MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }
  }
  
  @Override
  protected void onLayout(final boolean changed, final int left, final int top, final int right,
      final int bottom)
  {
    final int width = getWidth();
    final int height = getHeight();
    
    // Ensure child elements get laid out properly.
    for (int index = 0; index < getChildCount(); index++)
    {
      View child = getChildAt(index);
      // Every child that is not GONE is stretched over this view's whole area, so the layers sit
      // exactly on top of each other; the measured child sizes are not used here.
      if (child.getVisibility() != View.GONE)
      {
        child.layout(
            0,
            0,
            width,
            height);
      }
    }
  }
}
