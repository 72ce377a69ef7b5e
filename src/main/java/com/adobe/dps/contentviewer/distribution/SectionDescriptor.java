package com.adobe.dps.contentviewer.distribution;

import java.util.ArrayList;
import java.util.List;

/**
 * One downloadable section as a folio's manifest lists it: a file of the folio's content, with its
 * size, the MD5 (hex) of the file the server sends, and the ids of the articles it holds.
 */
public class SectionDescriptor {
    public String id;
    public int index;
    public long downloadSize;
    public long uncompressedSize;
    public String md5;
    public String downloadPriority;
    public List<String> articleIds = new ArrayList<String>();
}
