package com.adobe.dps.contentviewer.content;

import com.adobe.dps.contentviewer.content.delegates.IPlayable;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.model.Folio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the players that are playing and the folio each plays from. Only one plays at a time:
 * a player that starts pauses the others. Archiving a folio stops its players.
 */
@Singleton
public class MediaPlaybackManager {

    private final Map<IPlayable, Folio> _players = new LinkedHashMap<IPlayable, Folio>();

    @Inject
    public MediaPlaybackManager() {
    }

    /**
     * Players call this when they start playing.
     */
    public void onPlaybackStarted(IPlayable player, Folio folio) {
        List<IPlayable> others = new ArrayList<IPlayable>();
        synchronized (_players) {
            for (IPlayable other : _players.keySet()) {
                if (other != player) {
                    others.add(other);
                }
            }
            _players.put(player, folio);
        }
        for (IPlayable other : others) {
            if (other.isPlaying()) {
                other.pause();
            }
        }
    }

    /**
     * Players call this when they stop for good (stopped, finished or released).
     */
    public void onPlaybackStopped(IPlayable player) {
        synchronized (_players) {
            _players.remove(player);
        }
    }

    /**
     * Stops every player of the folio being archived, since its files are about to go.
     */
    public void informOfArchive(Folio folio) {
        List<IPlayable> toStop = new ArrayList<IPlayable>();
        synchronized (_players) {
            for (Map.Entry<IPlayable, Folio> entry : _players.entrySet()) {
                if (entry.getValue() == folio) {
                    toStop.add(entry.getKey());
                }
            }
            _players.keySet().removeAll(toStop);
        }
        for (IPlayable player : toStop) {
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Stopping playback of an archived folio");
            player.stop();
        }
    }
}
