package com.adobe.dps.contentviewer.model.vo;

import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.utils.Version;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Values describing a folio, as the server's folio list, its manifest or a folio's Folio.xml give
 * them. A null field means "not given": applying the descriptor keeps the folio's value, while an
 * empty string clears a text.
 */
public class FolioDescriptor
{
	public String                  id;
	public String                  productId;
	public String                  issueId;
	/** Non-empty for a folio served from a staging area. */
	public String                  subpath;
	public String                  magazineTitle;
	public String                  folioNumber;
	public String                  description;
	public Date                    date;
	public String                  filter;
	public Boolean                 isFree;
	public String                  price;
	public String                  priceAmountMicros;
	public String                  priceCurrencyCode;
	public String                  storeDescription;
	public String                  entitlementType;
	public String                  subscriberId;
	public String                  subscriberType;
	public Boolean                 isInstantViewable;
	public Boolean                 isRightBinding;
	/** The version the server holds. */
	public Integer                 version;
	public Long                    downloadSize;
	public Version                 formatVersion;
	public Version                 targetViewerVersion;
	public TargetDimension         targetDimensions;
	public SupportedOrientations   orientations;
	public List<ArticleDescriptor> articleDescriptors = new ArrayList<ArticleDescriptor>();

	@Override
	public String toString()
	{
		return "FolioDescriptor[" + id + ", " + productId + ", " + magazineTitle + "]";
	}
}
