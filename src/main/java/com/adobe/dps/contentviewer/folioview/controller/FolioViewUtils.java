/*
 * Picks the portrait or landscape variant of folio and article data: overlay bounds, tiles, page
 * counts, layout policy, scrolling mode and target size. Each article method gets its orientation
 * through the article's folio, so getCurrentFolioOrientation is the one place the choice is made.
 * That choice reads the static device helper only when the folio supports both orientations.
 */
package com.adobe.dps.contentviewer.folioview.controller;

import android.graphics.Rect;

import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.HtmlAsset;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.foliomodel.Tile;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewUtils {

	/**
	 * Static, so the static injection class sets it once for every instance; it must be set before
	 * an orientation check on a folio that supports both orientations.
	 */
	@Inject static DeviceUtils _deviceUtils;
	@Inject public FolioViewUtils() {}
	
    /**
     * This convenience method returns the orientation in which this folio is currently shown.
     * 
     * @return the orientation in which this folio is currently shown 
     */
    public Orientation getCurrentFolioOrientation(final Folio folio) {
        
        // Portrait by default.
        Orientation ret = Orientation.PORTRAIT; 
        
        // Only a folio allowing both orientations follows the device; portrait-only folios, and
        // any other value, keep the portrait default.
        if(folio.getSupportedOrientations() == SupportedOrientations.BOTH) { 
            ret = _deviceUtils.getCurrentOrientation();
        }
        else if(folio.getSupportedOrientations() == SupportedOrientations.LANDSCAPE_ONLY) {
            ret = Orientation.LANDSCAPE;
        }
        
        return ret;

    }
	
	public Rect getCurrentOverlayBounds(final Overlay overlay, final Orientation orientation) {
        // Any orientation other than PORTRAIT, null included, selects the landscape bounds.
        return (orientation == Orientation.PORTRAIT) ? overlay.portraitBounds : overlay.landscapeBounds;
    }

    public Rect getCurrentOverlayBounds(final Overlay overlay, final Article article) {
        return getCurrentOverlayBounds(overlay, getArticleOrientation(article)); 
    }

    public Orientation getArticleOrientation(final Article article) {
        // The article's orientation comes from its folio, so all articles of one folio switch
        // together.
        return getCurrentFolioOrientation(article.getFolio());
    }

    public boolean articleIsPortrait(final Article article) {
        return this.getArticleOrientation(article) == Orientation.PORTRAIT;
    }

    /**
     * Returns the folio's target dimensions oriented for its current orientation.
     */
    public Dimension getCurrentFolioDimensions(final Folio folio) {
    	final TargetDimension targetDimension = folio.getTargetDimensions();
        final Dimension dimension;        
        // Portrait puts the narrow side first: with narrow 768 and wide 1024 this gives
        // Dimension(768, 1024), and landscape gives Dimension(1024, 768).
        if(this.getCurrentFolioOrientation(folio) == Orientation.PORTRAIT) {
        	dimension = new Dimension(targetDimension.narrowDimension, targetDimension.wideDimension);
        }
        else {
        	dimension = new Dimension(targetDimension.wideDimension, targetDimension.narrowDimension);
        }
    	return dimension;    	
    }
    
	public List<Tile> getCurrentArticleTiles(final Article article) {
        return this.articleIsPortrait(article) ? article.getPortraitTiles() : article.getLandscapeTiles();
	}
	
	public int getCurrentArticleNumberOfPages(final Article article) {
		
		int ret;
		if(this.articleIsPortrait(article)) {
			
			ret = article.getPortraitPages();
			// -1 marks an unset page count, so the number of portrait tiles is used instead; for
			// example, 12 tiles give 12. If the tile list is null, -1 is returned unchanged.
			if(ret == -1) {
				
				final List<Tile> tiles = article.getPortraitTiles();
	            if(tiles != null) {
	            	ret = tiles.size(); 
	            }
			}
		}
		else {
			
			ret = article.getLandscapePages();
			// Same fallback as the portrait branch, using the landscape tiles.
			if(ret == -1) {
				
				final List<Tile> tiles = article.getLandscapeTiles();
	            if(tiles != null) {
	            	ret = tiles.size(); 
	            }
			}
		}
		
		return ret;
	}	

	public LayoutType getCurrentArticleLayoutPolicy(final Article article) {

		if(this.articleIsPortrait(article)) {
			return article.getPortraitLayoutPolicy();
		}
		else {
			return article.getLandscapeLayoutPolicy();
		}
	}

	public boolean isCurrentArticleSmoothscrolling(final Article article) {

		if(this.articleIsPortrait(article)) {
			return article.isPortraitSmoothscrolling();
		}
		else {
			return article.isLandscapeSmoothscrolling();
		}
	}
	
    public Dimension getCurrentArticleDimensions(final Article article) {
    	// Same swap as getCurrentFolioDimensions, but it uses the article's own target dimensions
    	// while the orientation still comes from its folio.
    	final TargetDimension targetDimension = article.getTargetDimensions();
        final Dimension dimension;
        if(this.articleIsPortrait(article)) {
        	dimension = new Dimension(targetDimension.narrowDimension, targetDimension.wideDimension);
        }
        else {
        	dimension = new Dimension(targetDimension.wideDimension, targetDimension.narrowDimension);
        }
        return dimension;    	
    }
	
    public boolean isCurrentArticleHTML(final Article article) {
        
        boolean ret = false;
        
        // A null or empty tile list for the current orientation gives false.
        final List<Tile> tiles = this.getCurrentArticleTiles(article);
        
        if(tiles != null) {
        	for(final Tile tile : tiles) {
        		
        		// One HTML tile is enough, so the loop stops at the first match.
        		if(tile.content instanceof HtmlAsset) {
        			ret = true;
        			break;
        		}
        	}
        }
        
        return ret;        
    }
	
}
