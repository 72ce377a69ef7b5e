/*
 * ORMLite row describing one cached preview image file. Width, height, folio id and orientation
 * form a unique combination, so at most one row exists per size and orientation of a folio. The
 * version is not part of that key. The file is stored serialized, and the package-private
 * no-argument constructor lets ORMLite instantiate rows reflectively.
 */
package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.model.Orientation;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable
public class FolioPreviewRecord
{
    @DatabaseField(generatedId = true)
    protected int _id;
    
    @DatabaseField(columnName = "width", uniqueCombo = true)
    protected int width = 0;
    
    @DatabaseField(columnName = "height", uniqueCombo = true)
    protected int height = 0;

    @DatabaseField(columnName = "folioId", uniqueCombo = true)
    protected String folioId = null;
    
    @DatabaseField(columnName = "orientation", uniqueCombo = true)
    protected Orientation orientation = null;
    
    @DatabaseField(columnName = "version")
    protected int version = 0;
    
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected File cachedImageFile = null; 
    
    FolioPreviewRecord() {}
}
