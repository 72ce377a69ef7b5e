package com.adobe.dps.contentviewer.foliomodel;

/**
 * One page of an article in one orientation: its content and, optionally, a low-resolution image
 * shown while the content loads.
 */
public class Tile {

    public final Asset content;
    public final Asset browseThumbnail;

    public Tile(Asset content, Asset browseThumbnail) {
        this.content = content;
        this.browseThumbnail = browseThumbnail;
    }
}
