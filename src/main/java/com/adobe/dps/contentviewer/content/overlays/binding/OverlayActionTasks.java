/*
 * Turns overlay action models into Runnables that play them. createTaskForAction picks a task type
 * from the action's class; group tasks build their children once, with forGroup true, and replay
 * them for the group's loop count. A simple child inside a group waits on a BlockingDelegate until
 * its target reports done or cancel. A cancellation travels upward as a CancellationException,
 * which each group's run() catches to stop all further loops. Link actions resolve relative URIs
 * against the current folio and do their work on the UI thread.
 */
package com.adobe.dps.contentviewer.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.analytics.UrlDestination;
import com.adobe.dps.contentviewer.content.overlays.IOverlayView;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.BaseOverlayAction;
import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.OpenLinkAction;
import com.adobe.dps.contentviewer.foliomodel.OverlayAction;
import com.adobe.dps.contentviewer.foliomodel.OverlayActionGroup;
import com.adobe.dps.contentviewer.foliomodel.SleepOverlayAction;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.UriUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OverlayActionTasks
{
   /**
    * Top-level entry: forGroup is false, so a simple action started here never waits on its target
    * and never throws a cancellation. The result is null for an unsupported or null action.
    */
   public static Runnable createTaskForAction(BaseOverlayAction action, IOverlayView view, String overlayId, OnEventOverlayBinding.Type eventType, OverlayBindingActionService bindingService)
   {
      return OverlayActionTasks.internalCreateTaskForAction(action, view, overlayId, eventType, bindingService, false);
   }

   /**
    * The instanceof checks run in order and the first match decides the task type. A null action
    * fails every check and is logged as "null".
    */
   private static Runnable internalCreateTaskForAction(BaseOverlayAction action, IOverlayView view, String overlayId, OnEventOverlayBinding.Type eventType, OverlayBindingActionService bindingService, boolean forGroup)
   {
      Runnable result = null;
      if(action instanceof OverlayActionGroup)
      {
         OverlayActionGroup group = (OverlayActionGroup) action;
         if (group.type == OverlayActionGroup.Type.PARALLEL)
         {
            // A parallel group with exactly one child is replaced by that child's task, so the
            // group's loopCount is not applied; for example, one action with loopCount 3 runs
            // once.
            if (group.actions != null && group.actions.size() == 1)
            {
               return OverlayActionTasks.internalCreateTaskForAction(group.actions.get(0), view, overlayId, eventType, bindingService, forGroup);
            }

            result = new ParallelActionTask(group, view, overlayId, eventType, bindingService);
         }
         else if(group.type == OverlayActionGroup.Type.SEQUENCE)
         {
            // A group whose type is neither PARALLEL nor SEQUENCE leaves result null and is logged
            // below.
            result = new SequenceActionTask(group, view, overlayId, eventType, bindingService);
         }
      }
      else if(action instanceof SleepOverlayAction)
      {
         SleepOverlayAction sleepAction = (SleepOverlayAction) action;
         // The loop count is folded into a single sleep; for example, timeInMs 500 with loopCount
         // 3 sleeps 1500 ms, while loopCount 0 or less sleeps 500 ms once.
         int loops = sleepAction.loopCount > 0 ? sleepAction.loopCount : 1;
         result = new SleepActionTask(sleepAction.timeInMs * loops);
      }
      else if(action instanceof OpenLinkAction)
      {
         result = new OpenLinkActionTask((OpenLinkAction) action, overlayId);
      }
      else if(action instanceof OverlayAction)
      {
         result = new SimpleActionTask((OverlayAction) action, view, eventType, bindingService, forGroup);
      }
      if(result == null)
      {
         DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s",  action != null ?  action.getClass().getName() : "null");
      }
      return result;
   }

   /**
    * Adds waiting and cancel inspection to the target's delegate, so SimpleActionTask can block on
    * a target and learn how it ended.
    */
   private static interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate
   {
      void await();
      boolean isCanceled();
   }

   /**
    * Each pass hands every child to the background executor and waits until all children have
    * finished before the next pass starts. Child tasks are built with forGroup true, so each simple
    * child blocks its executor thread until its target reports done or cancel.
    */
   public static class ParallelActionTask implements Runnable
   {
      private final OverlayActionGroup _group;
      /**
       * Built once in the constructor; children with no supported task are dropped and are not
       * counted by the per-pass latch.
       */
      private final List<Runnable> _tasks = new ArrayList<>();

      @Inject
      BackgroundExecutor _backgroundExecutor;

      ParallelActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type eventType, OverlayBindingActionService bindingService)
      {
          // Injection fills _backgroundExecutor, which runActions uses to start each child.
          MainApplication.getApplication().getApplicationGraph().inject(this);
          _group = group;
          for (BaseOverlayAction action : _group.actions)
          {
              Runnable task = internalCreateTaskForAction(action, sender, overlayId, eventType, bindingService, true);
              if (task != null)
              {
                  _tasks.add(task);
              }
          }
      }

      @Override
      public void run()
      {
          // With no children the group runs nothing and only logs.
          if (!_tasks.isEmpty())
          {
              try
              {
                  // A negative loopCount repeats passes until a child cancels or the wait is
                  // interrupted; zero runs no pass, and 2 runs two full passes.
                  if (_group.loopCount < 0)
                  {
                      while (true)
                      {
                          runActions();
                      }
                  }
                  else
                  {
                      for (int i = _group.loopCount; i > 0; i--)
                      {
                          runActions();
                      }
                  }
              }
              catch(CancellationException ex)
              {
              }
          }
          DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
      }

      private void runActions() throws CancellationException
      {
          // A fresh latch and flag per pass keep counts and cancels from an earlier pass from
          // affecting this one.
          final CountDownLatch finished = new CountDownLatch(_tasks.size());
          final AtomicBoolean canceled = new AtomicBoolean(false);
          for (final Runnable task : _tasks)
          {
              // The child runs on an executor thread; a CancellationException it throws is
              // recorded and passed on to this run() once all children of the pass have finished.
              _backgroundExecutor.execute(new Runnable()
              {
                  @Override
                  public void run()
                  {
                      try
                      {
                          task.run();
                      }
                      catch(CancellationException ex)
                      {
                          canceled.set(true);
                      }
                      finally
                      {
                          finished.countDown();
                      }
                  }
              });
          }
          try
          {
              // The latch reaches zero only after every child's finally block has run, whether the
              // child returned or threw.
              finished.await();
          }
          catch(InterruptedException ex)
          {
              // On interrupt the pass ends at once as a cancellation, without waiting for children
              // still running.
              throw new CancellationException();
          }
          if (canceled.get())
          {
              // A cancel from any child stops the whole group, but only after every child of the
              // pass has finished.
              throw new CancellationException();
          }
      }
   }


   /**
    * Runs its children one after another on the caller's thread. A blocking simple child holds the
    * thread until its target finishes, so the next child starts only after that.
    */
   private static class SequenceActionTask implements Runnable
   {
      private final OverlayActionGroup _group;
      private final List<Runnable> _tasks = new ArrayList<>();

      SequenceActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type eventType, OverlayBindingActionService bindingService)
      {
         _group = group;
         for(BaseOverlayAction action : _group.actions)
         {
            Runnable task = internalCreateTaskForAction(action, sender, overlayId, eventType, bindingService, true);
            if(task != null)
            {
               _tasks.add(task);
            }
         }
      }

      @Override
      public void run()
      {
         if(!_tasks.isEmpty())
         {
            try
            {
               if (_group.loopCount < 0)
               {
                  while (true)
                  {
                     runActions();
                  }
               }
               else
               {
                  for (int i = _group.loopCount; i > 0; i--)
                  {
                     runActions();
                  }
               }
            }
            catch(CancellationException ex)
            {
            }
         }
         DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
      }

      private void runActions() throws CancellationException
      {
         // A CancellationException from any child skips the remaining children of this pass, and
         // run catches it to end all further loops.
         for(Runnable task : _tasks)
         {
            task.run();
         }
      }
   }

   private static class SleepActionTask implements Runnable
   {
      private int _timeInMs;

      SleepActionTask(int timeInMs)
      {
         _timeInMs = timeInMs;
      }

      @Override
      public void run()
      {
         try
         {
            // Blocks the calling thread; turning an interrupt into a cancellation lets an
            // enclosing group stop its loops.
            Thread.sleep(_timeInMs);
         }
         catch(InterruptedException ex)
         {
            throw new CancellationException();
         }
      }
   }

   /**
    * Its collaborators come from the application graph, injected in the constructor before any of
    * them is used.
    */
   public static class OpenLinkActionTask implements Runnable
   {
      @Inject
      NavigationController _navigationController;

      @Inject
      TrackerService _trackerService;

      @Inject
      ExternalIntentHandler _externalIntentHandler;

      @Inject
      FileUtils _fileUtils;

      @Inject
      FolioViewModel _folioViewModel;

      @Inject
      ThreadUtils _threadUtils;

      private final Uri _uri;

      private final boolean _openInApp;
      private final boolean _requestConfirmation;
      private final String _overlayId;

      OpenLinkActionTask(OpenLinkAction action, String overlayId)
      {
         // Injection must come first because the relative-link branch below already uses
         // _fileUtils and _folioViewModel.
         MainApplication.getApplication().getApplicationGraph().inject(this);

         // Relative links are resolved against the current folio's HTMLResources folder
         if (action.uri != null && action.uri.getScheme() == null) {
            File htmlResourceFolder = _fileUtils.appendPathToFile(_folioViewModel.getCurrentFolio().getRoot(), "HTMLResources");
            _uri = Uri.parse(action.uri.getPath().replaceFirst("HTMLResources", "file://" + htmlResourceFolder.getAbsolutePath()));
         } else {
            _uri = action.uri;
         }
         _openInApp = action.openInApp;
         _requestConfirmation = action.requestConfirmation;
         _overlayId = overlayId;
      }

      @Override
      public void run()
      {
         // The work is posted to the UI thread and run returns at once, so a group does not wait
         // for the link to open.
         _threadUtils.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 String scheme = _uri != null ? _uri.getScheme() : null;

                 if (scheme == null) {
                     DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
                     return;
                 }
                 // Scheme checks ignore case; each of the three branches records the overlay start
                 // before acting.
                 if (scheme.equalsIgnoreCase("navto")) {
                     _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);

                     _navigationController.handleNavToUri(_uri);
                 } else if (scheme.equalsIgnoreCase("goto")) {
                     _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);

                     _navigationController.handleGoToUri(_uri);
                 } else {
                     _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);

                     if (UriUtils.isHttpUri(_uri)) {
                         // An http link click is recorded with the in-device-browser destination
                         // whatever _openInApp is set to.
                         _trackerService.trackURLClicks(_uri.toString(), UrlDestination.IN_DEVICE_BROWSER, _overlayId, OverlayType.HYPERLINK);
                     }

                      // A confirmation dialog is shown only for links opened outside the app that
                      // ask for confirmation; otherwise the link opens at once.
                      if (!_openInApp && _requestConfirmation) {
                         Activity currentActivity = MainApplication.getCurrentActivity();

                         if (currentActivity != null) {
                             AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

                             builder.setTitle(R.string.dialog_title_open_url);
                             builder.setMessage(R.string.dialog_content_open_url);
                             builder.setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                                     openUri();
                                 }
                             });

                             // Cancel has no listener, so the dialog just closes and the link is
                             // never opened.
                             builder.setNegativeButton(R.string.button_text_cancel, null);
                             builder.create().show();
                         } else {
                             // Without a current activity no dialog can be built, and the link is
                             // not opened.
                             DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
                         }

                     } else {
                         openUri();
                     }
                 }
             }
         });
      }

      private void openUri() {
          // Shared by the dialog's OK button and the direct path; _openInApp is passed through to
          // the navigation controller.
          _navigationController.handleUri(_uri, _openInApp);
      }
   }

   /**
    * Runs one action against a resolved overlay target. Its forGroup flag decides whether it waits
    * on the target.
    */
   private static class SimpleActionTask implements Runnable
   {
      private final OverlayBindingActionService _bindingService;
      private final OverlayAction _action;
      private final IOverlayView _sender;
      private final OnEventOverlayBinding.Type _event;
      private final boolean _forGroup;

      SimpleActionTask(OverlayAction action, IOverlayView sender, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService, boolean forGroup)
      {
         _bindingService = bindingService;
         _action = action;
         _sender = sender;
         _forGroup = forGroup;
         _event = event;
      }

      @Override
      public void run()
      {
         // When no target can be found, the task does nothing and raises no cancellation.
         IOverlayActionTarget target = resolveTarget();
         if(target != null)
         {
            invokeActionOnTarget(target);
         }
      }

      private void invokeActionOnTarget(IOverlayActionTarget target)
      {
         // Within a group the task waits until the target reports completion
         ActionTaskDelegate delegate = _forGroup ? new BlockingDelegate() : new NonBlockingDelegate();
         target.executeAction(_action, delegate, _event);
         // A NonBlockingDelegate returns from await at once and never reports a cancel, so only
         // group children can throw here.
         delegate.await();
         if(delegate.isCanceled())
         {
            throw new CancellationException();
         }
      }

      private IOverlayActionTarget resolveTarget()
      {
         // When the sender has an article and the action names a target, the target is looked up
         // by id. If that view is not an action target, the result is null with no fallback to the
         // sender.
         if(_sender.getArticle() != null && _action.target != null)
         {
            View overlay = _bindingService.getOverlayById(_sender.getArticle(), _action.target);
            if(overlay instanceof IOverlayActionTarget)
            {
               return (IOverlayActionTarget) overlay;
            }
         }
         else if(_sender instanceof IOverlayActionTarget)
         {
            return (IOverlayActionTarget) _sender;
         }
         return null;
      }
   }

   private static final class BlockingDelegate implements ActionTaskDelegate
   {
      /**
       * Count 1: the first done or cancel releases the waiting task; further calls find the latch
       * at zero and have no effect.
       */
      private final CountDownLatch _latch = new CountDownLatch(1);
      private volatile boolean _canceled = false;

      @Override
      public void await()
      {
         try
         {
            _latch.await();
         }
         catch(InterruptedException ex)
         {
            throw new CancellationException();
         }
      }

      @Override
      public void done()
      {
         _latch.countDown();
      }

      @Override
      public void cancel()
      {
         synchronized (this)
         {
            // The flag is set before the latch is released, so a thread released from await
            // already sees the cancel through isCanceled.
            _canceled = true;
            _latch.countDown();
         }
      }

      @Override
      public synchronized boolean isCanceled()
      {
         return _canceled;
      }
   }

   /**
    * Used outside groups: the target's done and cancel calls are ignored, and the task never
    * waits.
    */
   private static final class NonBlockingDelegate implements ActionTaskDelegate
   {
      @Override
      public void done()
      {
      }

      @Override
      public void await()
      {
      }

      @Override
      public void cancel()
      {
      }

      @Override
      public boolean isCanceled()
      {
         return false;
      }
   }
}
