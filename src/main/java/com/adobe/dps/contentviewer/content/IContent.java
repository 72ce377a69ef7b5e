/*
 * Contract for a page element that exposes its lifecycle delegate, its Android view, a memory
 * estimate and layer-type control.
 */
package com.adobe.dps.contentviewer.content;

import android.view.View;

import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;

public interface IContent
{
  IContentLifecycle getLifecycleDelegate();
  
  View getView();
  
  int getMemoryEstimate(IContentLifecycle.LifecycleState minimumCachedLifecycleState);
  
  boolean setLayerType(int layerType);
}
