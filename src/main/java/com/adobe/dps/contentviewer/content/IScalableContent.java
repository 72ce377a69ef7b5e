/*
 * Lets content be rescaled and told which viewport rectangle is visible once it is scaled.
 */
package com.adobe.dps.contentviewer.content;

import android.graphics.Rect;

public interface IScalableContent
{
  void setScalingFactor(
      float modelScalingFactor,
      float viewportScalingFactor,
      Rect viewportRectWhenScaled,
      boolean force);
  
  void setViewportWhenScaled(Rect viewportRectWhenScaled, boolean force);
}
