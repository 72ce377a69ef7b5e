/*
 * Marks content that exposes a delegate for playback.
 */
package com.adobe.dps.contentviewer.content;

import com.adobe.dps.contentviewer.content.delegates.IPlayable;

public interface IPlayableContent
{
  IPlayable getPlayDelegate();
}
