/*
 * A singleton that holds the current folio and a back-stack manager made for it. Relay handlers
 * forward the manager's signals to this controller's own two signals, so their listeners stay
 * registered when the folio changes. Positions written to articles and folios carry this
 * controller as sender and are built from the folio's dimensions: the offset is the index times
 * the page width or height, and all focus indices equal the index. Link handlers look up article
 * hosts by id, exact before case-insensitive, and folios in the library by id or product id. They
 * then set positions or start activities, using the application context with a new task when no
 * activity is current.
 */
package com.adobe.dps.contentviewer.folioview.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.dps.contentviewer.InAppBrowserActivity;
import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.folioview.FolioActivity;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.ScrollPosition;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.UriUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Moves the reader around the current folio: to an article (table of contents, navto: links), to
 * an article's first or last page, back to the previous reading position, and out of the folio
 * (goto: links, the library, web links).
 *
 * Links: {@code navto://<article id>[#<page index>|#<named anchor>]} moves within the folio;
 * {@code goto://library} opens the library and {@code goto://<folio id or product id>[/<article
 * id>]} opens another installed folio.
 */
@Singleton
public class NavigationController {

    public static enum ArticleBoundary {
        FIRST,
        LAST
    }

    public static enum SetFolioPositionOptions {
        /** The article opens at its beginning (its last page when right-bound horizontal). */
        RESET_ARTICLE_POSITION
    }

    private final SignalFactory _signalFactory;
    private final FolioViewUtils _folioViewUtils;
    private final ExternalIntentHandler _externalIntentHandler;
    private final Provider<LibraryModel> _libraryModel;

    /**
     * Created once and kept for the controller's life, while the managers behind them come and go.
     */
    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;

    /**
     * Null until a folio is set, and again after setCurrentFolio(null); both fields are read and
     * written under this object's lock.
     */
    private Folio _folio = null;
    private FolioBackStackManager _backStackManager = null;

    private final Signal.Handler<Void> _positionSavedRelay = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            _newPositionSavedSignal.dispatch(null);
        }
    };

    private final Signal.Handler<Void> _navigatedBackRelay = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            _navigatedBackSignal.dispatch(null);
        }
    };

    /**
     * Each controller creates its two signals once.
     */
    @Inject
    public NavigationController(SignalFactory signalFactory, FolioViewUtils folioViewUtils,
            ExternalIntentHandler externalIntentHandler, Provider<LibraryModel> libraryModel) {
        _signalFactory = signalFactory;
        _folioViewUtils = folioViewUtils;
        _externalIntentHandler = externalIntentHandler;
        _libraryModel = libraryModel;
        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();
    }

    /**
     * Starts a new back stack for the folio now open; the same folio keeps its stack.
     */
    public synchronized void setCurrentFolio(Folio folio) {
        // Only the same folio with an existing manager returns early, while a new folio, or null,
        // drops the old manager.
        if (folio == _folio && _backStackManager != null) {
            return;
        }
        if (_backStackManager != null) {
            // The relays are removed so the old manager's signals no longer reach this
            // controller's listeners.
            _backStackManager.getNewPositionSavedSignal().remove(_positionSavedRelay);
            _backStackManager.getNavigatedBackSignal().remove(_navigatedBackRelay);
            _backStackManager = null;
        }
        _folio = folio;
        if (folio != null) {
            _backStackManager = new FolioBackStackManager(folio, _signalFactory, _folioViewUtils);
            _backStackManager.getNewPositionSavedSignal().add(_positionSavedRelay);
            _backStackManager.getNavigatedBackSignal().add(_navigatedBackRelay);
        }
    }

    public synchronized Folio getCurrentFolio() {
        return _folio;
    }

    /**
     * Fires once there is a reading position to go back to.
     */
    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    public Signal<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }

    public synchronized boolean canGoToPreviousReadingPosition() {
        return _backStackManager != null && _backStackManager.canGoToPreviousReadingPosition();
    }

    public void goToLastSavedPosition() {
        FolioBackStackManager manager;
        // The manager is read under the lock and called outside it, so going back does not run
        // while this lock is held.
        synchronized (this) {
            manager = _backStackManager;
        }
        if (manager != null) {
            manager.goBackToLastSavedLocation();
        }
    }

    /**
     * Leaves the folio for the library.
     */
    public void gotoLibrary() {
        Activity activity = MainApplication.getCurrentActivity();
        // The application context is the fallback when no activity is current.
        Context context = activity != null ? activity : MainApplication.getAppContext();
        Intent intent = new Intent(context, LibraryActivity.class);
        // The flags reuse a library activity already in the task and close what is above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (activity == null) {
            // Starting from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The folio activity is finished explicitly, so leaving for the library closes it.
        if (activity instanceof FolioActivity) {
            activity.finish();
        }
    }

    /**
     * Puts the article on its first or last page.
     */
    public void setArticlePosition(Article article, ArticleBoundary boundary) {
        int page = 0;
        if (boundary == ArticleBoundary.LAST) {
            // For example, 12 pages give page 11; no pages give page 0 instead of -1.
            page = Math.max(0, _folioViewUtils.getCurrentArticleNumberOfPages(article) - 1);
        }
        article.setScrollPosition(articlePosition(article, page), this, true);
    }

    /**
     * Makes the article the one in view.
     */
    public void setFolioPosition(Article article, SetFolioPositionOptions options) {
        Folio folio = article.getFolio();
        // A right-bound horizontal article opens on its last page; the article is placed before
        // the folio moves to it.
        if (options == SetFolioPositionOptions.RESET_ARTICLE_POSITION) {
            setArticlePosition(article, folio.isRightBinding()
                    && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL
                    ? ArticleBoundary.LAST : ArticleBoundary.FIRST);
        }
        folio.setScrollPosition(folioPosition(folio, indexOf(folio, article)), this, true);
    }

    /**
     * Opens a page of an article of the current folio.
     */
    public void setFolioPosition(Article article, int page) {
        Folio folio = article.getFolio();
        int pages = _folioViewUtils.getCurrentArticleNumberOfPages(article);
        // The page is clamped: with 8 pages, 20 becomes 7 and -3 becomes 0; with no pages it is 0.
        int clamped = pages > 0 ? Math.max(0, Math.min(pages - 1, page)) : 0;
        article.setScrollPosition(articlePosition(article, clamped), this, true);
        folio.setScrollPosition(folioPosition(folio, indexOf(folio, article)), this, true);
    }

    /**
     * Follows a navto: link within the current folio.
     *
     * @return false when the link names no article of the folio
     */
    public boolean handleNavToUri(Uri uri) {
        Folio folio = getCurrentFolio();
        Article article = folio == null ? null : findArticle(folio, uri.getHost());
        if (article == null) {
            DpsLog.e(DpsLogCategory.HYPERLINKS, "navto target not found: %s", uri);
            return false;
        }
        String fragment = uri.getFragment();
        // A numeric fragment such as #3 opens page 3. Any other fragment, such as #intro, is
        // stored as a named anchor before the article is reset to its beginning.
        Integer page = parsePage(fragment);
        if (page != null) {
            setFolioPosition(article, page);
        } else {
            if (fragment != null && fragment.length() > 0) {
                article.setNamedAnchor(fragment);
            }
            setFolioPosition(article, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
        }
        return true;
    }

    /**
     * Follows a goto: link out of the current reading position.
     *
     * @return false when the link names nothing that can be opened
     */
    public boolean handleGoToUri(Uri uri) {
        String host = uri.getHost();
        // A link without a host names nothing and returns false.
        if (host == null) {
            return false;
        }
        // The library host matches in any case, and it never reaches the folio lookup.
        if ("library".equalsIgnoreCase(host)) {
            gotoLibrary();
            return true;
        }
        Folio target = null;
        // The first folio whose id or product id matches the host exactly is used, with case
        // counting here.
        for (Folio folio : _libraryModel.get().getFolios().values()) {
            if (host.equals(folio.getId()) || host.equals(folio.getProductId())) {
                target = folio;
                break;
            }
        }
        // A folio that is found but not viewable counts as unavailable.
        if (target == null || !target.isViewable()) {
            DpsLog.e(DpsLogCategory.HYPERLINKS, "goto target not available: %s", uri);
            return false;
        }
        List<String> segments = uri.getPathSegments();
        // Only the first path segment is read; an unknown article leaves the folio at its saved
        // position.
        if (!segments.isEmpty()) {
            Article article = findArticle(target, segments.get(0));
            if (article != null) {
                target.setScrollPosition(folioPosition(target, indexOf(target, article)), this, true);
            }
        }
        // For the open folio, the position write alone moves the view, so no activity is started.
        if (target == getCurrentFolio()) {
            return true;
        }
        Activity activity = MainApplication.getCurrentActivity();
        Context context = activity != null ? activity : MainApplication.getAppContext();
        Intent intent = new Intent(context, FolioActivity.class);
        intent.putExtra("folioId", target.getId());
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens a web or file link in the in-app browser, or hands any link to the system.
     */
    public void handleUri(Uri uri, boolean openInApp) {
        // Only web and file links open in app; anything else, or when openInApp is false, goes to
        // the external handler, and a failure there is only logged.
        if (openInApp && (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri))) {
            Activity activity = MainApplication.getCurrentActivity();
            Context context = activity != null ? activity : MainApplication.getAppContext();
            Intent intent = new Intent(context, InAppBrowserActivity.class);
            intent.putExtra("url", uri.toString());
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (!_externalIntentHandler.handleUri(uri)) {
            DpsLog.e(DpsLogCategory.HYPERLINKS, "No activity for %s", uri);
        }
    }

    private static Integer parsePage(String fragment) {
        // An empty or non-numeric fragment yields null, while a negative number parses and is
        // clamped later.
        if (fragment == null || fragment.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(fragment);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The exact match is tried first so that an exact id wins over a case-insensitive one.
     */
    private static Article findArticle(Folio folio, String name) {
        if (name == null) {
            return null;
        }
        for (Article article : folio.getArticles()) {
            if (name.equals(article.getId())) {
                return article;
            }
        }
        // Hosts come lower-cased from some link builders.
        for (Article article : folio.getArticles()) {
            if (name.equalsIgnoreCase(article.getId())) {
                return article;
            }
        }
        return null;
    }

    private static int indexOf(Folio folio, Article article) {
        return folio.getArticles().indexOf(article);
    }

    private ScrollPosition folioPosition(Folio folio, int index) {
        Dimension dimension = _folioViewUtils.getCurrentFolioDimensions(folio);
        // For example, width 1024 and index 3 give offset 3072, with all focus indices set to 3.
        return new ScrollPosition(dimension.width * index, index, index, index);
    }

    private ScrollPosition articlePosition(Article article, int page) {
        Dimension dimension = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());
        // A horizontal article pages by width and any other by height; for example, height 1366
        // and page 2 give 2732.
        int pageSize = _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL
                ? dimension.width : dimension.height;
        return new ScrollPosition(pageSize * page, page, page, page);
    }
}
