/*
 * Builds each kind of library operation and prepares it before handing it to the caller. Every
 * creator constructs the operation from its arguments, sets the ID where it takes one, injects the
 * operation's fields from the shared application ObjectGraph, and only then calls postConstruct,
 * so postConstruct always sees injected fields. Overloads without an ID pass null, and
 * OperationManager.registerOperation generates an ID when it finds none. The folio download,
 * update and archive creators and both section creators attach their folio or section only after
 * postConstruct.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.FolioPart;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.purchasing.PurchasingActivity;
import com.adobe.dps.contentviewer.purchasing.PurchasingService;
import com.adobe.dps.contentviewer.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationFactory
{
    @Inject
    public OperationFactory()
    {

    }

    /**
     * setId comes before inject and postConstruct so those steps already see the caller's ID; a
     * null ID is allowed, as the overload below shows.
     */
    public LibraryUpdate createUpdate(String id, LibraryModel model)
    {
        LibraryUpdate upd = new LibraryUpdate(model);
        upd.setId(id);
        _applicationGraph.inject(upd);
        upd.postConstruct();
        return upd;
    }

	public GetFolioInfo createGetFolioInfo(String id, String productId, LibraryModel model)
	{
		GetFolioInfo gfi = new GetFolioInfo(model, productId);
		gfi.setId(id);
		_applicationGraph.inject(gfi);
		gfi.postConstruct();
		return gfi;
	}

    public LibraryUpdate createUpdate(LibraryModel model)
    {
        return createUpdate(null, model);
    }

    /**
     * The credentials and request point go to the SignIn constructor unchanged; nothing here
     * checks them.
     */
    public SignIn createSignIn(String id, String username, String password, String requestPoint)
    {
        SignIn in = new SignIn(username, password, requestPoint);
        in.setId(id);
        _applicationGraph.inject(in);
        in.postConstruct();
        return in;
    }

    public SignIn createSignIn(String username, String password, String requestPoint)
    {
        return createSignIn(null, username, password, requestPoint);
    }

    public SignOut createSignOut(String id)
    {
        SignOut out = new SignOut();
        out.setId(id);
        _applicationGraph.inject(out);
        out.postConstruct();
        return out;
    }

    public SignOut createSignOut()
    {
        return createSignOut(null);
    }

    /**
     * No setId call here, so the operation keeps whatever ID its constructor leaves; the purchase
     * response is passed straight through.
     */
    public Subscribe createSubscribe(LibraryModel model, String urlInAppProductInfo, PurchasingService.PurchaseResponse pr)
    {
        Subscribe sub = new Subscribe(model, urlInAppProductInfo, pr);
        _applicationGraph.inject(sub);
        sub.postConstruct();
        return sub;
    }

    /**
     * setFolio runs after postConstruct, so postConstruct sees no folio from this factory; moving
     * folio-dependent setup into postConstruct would need this order changed.
     */
    public FolioDownload createFolioDownload(String id, Folio folio)
	{
		FolioDownload fd = new FolioDownload();
		fd.setId(id);
		_applicationGraph.inject(fd);
		fd.postConstruct();
        fd.setFolio(folio);
		return fd;
	}

	public FolioDownload createFolioDownload(Folio folio)
	{
		return createFolioDownload(null, folio);
	}
	
	public FolioUpdate createFolioUpdate(Folio folio)
	{
		return createFolioUpdate(null, folio);
	}
	
	/**
	 * Same order as createFolioDownload: the folio is attached only after injection and
	 * postConstruct.
	 */
	public FolioUpdate createFolioUpdate(String id, Folio folio)
	{
		FolioUpdate update = new FolioUpdate();
		update.setId(id);
		_applicationGraph.inject(update);
		update.postConstruct();
		update.setFolio(folio);
		return update;
	}
	
	public FolioPurchase createFolioPurchase(Folio folio, PurchasingActivity view)
	{
		return createFolioPurchase(null, folio, view);
	}
	
	/**
	 * Unlike the download and update creators, the folio goes to the constructor, so it is already
	 * present during postConstruct.
	 */
	public FolioPurchase createFolioPurchase(String id, Folio folio, PurchasingActivity view)
	{
		FolioPurchase fp = new FolioPurchase(folio, view);
		fp.setId(id);
		_applicationGraph.inject(fp);
		fp.postConstruct();
		return fp;
	}

	/**
	 * The folio must reach the constructor because RegisterReceipt.postConstruct calls setOwner
	 * with it.
	 */
	public RegisterReceipt createRegisterReceipt(Folio folio, Receipt receipt)
	{
		RegisterReceipt rr = new RegisterReceipt(folio, receipt);
		_applicationGraph.inject(rr);
		rr.postConstruct();
		return rr;
	}
	
	public FolioArchive createFolioArchive(Folio folio)
	{
		return createFolioArchive(null, folio);
	}
	
	public FolioArchive createFolioArchive(String id, Folio folio)
	{
		FolioArchive fa = new FolioArchive();
		fa.setId(id);
		_applicationGraph.inject(fa);
		fa.postConstruct();
		fa.setFolio(folio);
		return fa;
	}
	
	/**
	 * Width, height and orientation are forwarded as given; no range check happens here.
	 */
	public LoadPreview createLoadPreview(String id, Folio folio, Orientation orientation, int width, int height)
	{
		LoadPreview lp = new LoadPreview(folio, orientation, width, height);
		lp.setId(id);
		_applicationGraph.inject(lp);
		lp.postConstruct();
		return lp;
	}

    public ViewFolio createViewFolio(String id, Folio folio)
    {
        ViewFolio vf = new ViewFolio(folio);
        vf.setId(id);
        _applicationGraph.inject(vf);
        vf.postConstruct();
        return vf;
    }
	
	/**
	 * Section operations take no ID, and the section is attached after postConstruct, as with
	 * folio downloads.
	 */
	public SectionDownload createSectionDownload(Section section)
	{
		SectionDownload sd = new SectionDownload();
		_applicationGraph.inject(sd);
		sd.postConstruct();
        sd.setSection(section);
		return sd;
	}

	public SectionUpdate createSectionUpdate(Section section)
	{
		SectionUpdate update = new SectionUpdate();
		_applicationGraph.inject(update);
		update.postConstruct();
        update.setSection(section);
		return update;
	}

	public PartDownload createPartDownload(FolioPart<?> part)
	{
		PartDownload partDownload = new PartDownload(part);
		_applicationGraph.inject(partDownload);
		partDownload.postConstruct();
		return partDownload;
	}
	
	/**
	 * firstArticleToParse is forwarded as is; it is not checked against the folio's articles here.
	 */
	public FolioParse createFolioParse(Folio folio, int firstArticleToParse)
	{
		FolioParse fp = new FolioParse(folio, firstArticleToParse);
		_applicationGraph.inject(fp);
		fp.postConstruct();
		return fp;
	}

    public ArticleParse createArticleParse(Article article, boolean isRightBinding)
    {
        ArticleParse ap = new ArticleParse(article, isRightBinding);
        _applicationGraph.inject(ap);
        ap.postConstruct();
        return ap;
    }

	/**
	 * Filled by the adapter's injectMembers; every creator depends on it, so calling a creator on
	 * an instance that was never injected throws a NullPointerException.
	 */
	@Inject
	ObjectGraph _applicationGraph;
}
