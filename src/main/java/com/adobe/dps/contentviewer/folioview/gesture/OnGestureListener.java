package com.adobe.dps.contentviewer.folioview.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Touch listener that adds a three-step scroll negotiation to the platform gesture callbacks:
 * canScroll, then allowScroll, then doScroll.
 */
public interface OnGestureListener {
	/**
	 * Integer point used for scroll positions and deltas, so any fractional motion is dropped when
	 * stored here.
	 */
	public static class Vector2D extends Point {

		public Vector2D(int px, int py) {
			super(px,py);
		}

		/**
		 * Copy constructor, so a caller can keep a snapshot that later changes to the source point
		 * do not affect.
		 */
		public Vector2D(Vector2D point) {
			super(point.x,point.y);
		}
		
	}
	
	/**
	 * Result of canScroll: how much of the offered delta the view takes (consumed) and how far it
	 * moves (delta). Both start at (0,0), meaning nothing taken and no movement.
	 */
	public static class ScrollDescriptor {
		public Vector2D consumed;
		public Vector2D delta;
		public ScrollDescriptor() {
			consumed= new Vector2D(0,0);
			delta = new Vector2D(0,0);
		}
	}
	
	public boolean onDown(MotionEvent e);

	public boolean onUp(MotionEvent e);

	/*this is called when a scroll event is started, it allows the view to reject
	 * scrolls, in response to this a valid scroller is responsible for ensuring
	 * the previous scroller is cancelled
	 *
	 * A scroll can be rejected and the next scroller will be tried.  The intent here is to allow
	 * nested scrollviews.  This is called on all scroll-able views--not just those under the touch.
	 * 
	 * If a view rejects a scroll it must still return in the consumed vector how much it wants to consume it must
	 * also tell the caller how much of the delta it will consume
	 */
	public ScrollDescriptor canScroll(Vector2D delta); // position of the potential start of the scroll relative to the upper left corner of the layout
	
    //cancel is called when the event that declared the scroller candidate was cancelled (longpress, or other start of new event)
	//no querying should be performed on the scroller at this point
	public void onCancel();

	//called when the events the express a valid scroll action  is started
	//if the caller is unable to handle the request it will notify the previous scroller and then call canScroll()
	//the caller will continue to rescind responsibility that the scroller is still valid.
	
	//if scroll is called and return not empty the delta vector position is recalculated as if the 
	//the scrollTo method were called
	public Vector2D allowScroll(Vector2D worldPos);//allow scroll gives a chance to transform the
	//vector to the scrollers local space
	
	public void onShowPress(MotionEvent e);

	public boolean onSingleTapUp(MotionEvent e);

	/*scroll is the final part of the scroller, after canScroll and allowScroll have been called
	 * the view should begin receiving move events, at the finest granularity possible, delivered as 
	 * verbatim as possible.
	 */
	
	//pass in the worldPos the view cannot move
	//consumed - the amount the view consumed (used to correct the relative lcoation of the gesture)
	//delta the amount the view moved
	//if the consumed vector passed in is not equal to the return result then we know the edge cases
	//have been hit.
	//passing in a null worldPos means that the gesture did not cause any motion of the scroller
	public Vector2D doScroll(Vector2D worldPos, Vector2D consumed, ScrollDescriptor scrollDescriptor);

	public void onLongPress(MotionEvent e);

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	
	
	/**
	 * Default listener that declines every gesture. Boolean callbacks return false, so no event is
	 * consumed.
	 */
	public static class SimpleOnGestureListener implements OnGestureListener, GestureDetector.OnDoubleTapListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
			return false;
		}
	
		@Override
		public boolean onDoubleTap(MotionEvent e) {
		
			return false;
		}
	
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			
			return false;
		}
	
		@Override
		public boolean onDown(MotionEvent e) {
			
			return false;
		}
	
		@Override
		public boolean onUp(MotionEvent e) {
			return false;
		}
	
		@Override
		public ScrollDescriptor canScroll(Vector2D delta) {
		
			// No descriptor is offered, so this listener never claims a scroll.
			return null;
		}

		@Override
		public Vector2D allowScroll(Vector2D worldPos) {
		
			// Returns the position unchanged, treating local space as world space.
			return worldPos;
		}

		@Override
		public Vector2D doScroll(Vector2D worldPos, Vector2D consumed,
				ScrollDescriptor scrollDescriptor) {
			// Moves nothing and reports no consumed amount.
			return null;
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onShowPress(MotionEvent e) {
		
			
		}
	
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return false;
		}
	
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
	};
}
