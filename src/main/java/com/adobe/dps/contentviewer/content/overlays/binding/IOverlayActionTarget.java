package com.adobe.dps.contentviewer.content.overlays.binding;

import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.OverlayAction;

/**
 * An overlay view that carries out overlay actions (play, pause, toggle, state changes). The
 * target tells the delegate when the action has finished or was cancelled; a task running the
 * action inside a group waits for that.
 */
public interface IOverlayActionTarget
{
   /**
    * Told once when the action is over: done when it finished, cancel when it was stopped or
    * could not run.
    */
   interface ExecutionDelegate
   {
      void done();

      void cancel();
   }

   /**
    * May be called on any thread; the target changes its views on the ui thread.
    */
   void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type event);
}
