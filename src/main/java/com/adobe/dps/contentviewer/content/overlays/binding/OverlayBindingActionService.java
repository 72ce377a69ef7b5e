package com.adobe.dps.contentviewer.content.overlays.binding;

import android.view.View;

import com.adobe.dps.contentviewer.content.overlays.IOverlayView;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the overlay views of the current folio that are near or in view, by article and overlay
 * id, so an action can reach the overlay it targets; and runs an overlay's bindings when one of
 * its events happens.
 */
@Singleton
public class OverlayBindingActionService
{
   private final BackgroundExecutor _executor;
   private final Map<Article, Map<String, View>> _overlays = new HashMap<Article, Map<String, View>>();
   private Folio _currentFolio = null;

   @Inject
   public OverlayBindingActionService(BackgroundExecutor executor)
   {
      _executor = executor;
   }

   /**
    * A different folio drops every overlay registered for the previous one.
    */
   public synchronized void setCurrentFolio(Folio folio)
   {
      if (folio != _currentFolio)
      {
         _overlays.clear();
      }
      _currentFolio = folio;
   }

   public synchronized Folio getCurrentFolio()
   {
      return _currentFolio;
   }

   public synchronized void registerOverlay(Article article, Overlay overlay, View view)
   {
      Map<String, View> views = _overlays.get(article);
      if (views == null)
      {
         views = new HashMap<String, View>();
         _overlays.put(article, views);
      }
      views.put(overlay.id, view);
   }

   public synchronized void unregisterOverlay(Article article, Overlay overlay)
   {
      Map<String, View> views = _overlays.get(article);
      if (views != null)
      {
         views.remove(overlay.id);
         if (views.isEmpty())
         {
            _overlays.remove(article);
         }
      }
   }

   /**
    * @return the registered view of the article's overlay with that id, or null
    */
   public synchronized View getOverlayById(Article article, String overlayId)
   {
      Map<String, View> views = _overlays.get(article);
      return views == null ? null : views.get(overlayId);
   }

   /**
    * Runs, on the background executor, the action of each of the sender's bindings for the event.
    *
    * @return whether the overlay has a binding for the event
    */
   public boolean executeBindings(IOverlayView sender, OnEventOverlayBinding.Type eventType)
   {
      boolean bound = false;
      Overlay overlay = sender.getData();
      for (OnEventOverlayBinding binding : overlay.bindings)
      {
         if (binding.type == eventType)
         {
            bound = true;
            Runnable task = OverlayActionTasks.createTaskForAction(binding.action, sender, overlay.id, eventType, this);
            if (task != null)
            {
               DpsLog.d(DpsLogCategory.OVERLAYS, "Running %s of overlay %s", binding.action, overlay.id);
               _executor.execute(task);
            }
         }
      }
      return bound;
   }
}
