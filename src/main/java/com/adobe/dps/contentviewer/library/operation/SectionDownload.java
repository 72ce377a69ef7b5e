package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.FolioPart;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Downloads a section for a first download of its folio. Its parts are installed in priority
 * order: articles asked for by the reader first, then the others by index. Once the articles
 * asked for (or, when none was, the first part) are installed, the priority download done signal
 * fires, after which the folio can be viewed.
 */
@DatabaseTable
public class SectionDownload extends BaseSectionDownload<SectionDownload> {

    private static Dao<SectionDownload, String> _dao = null;

    /**
     * Section operations only run under a folio download, so they share its persistence manager.
     */
    public static synchronized Dao<SectionDownload, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = BaseFolioDownload._persistenceManager.createDao(SectionDownload.class);
        }
        return _dao;
    }

    private final LinkedList<FolioPart<?>> _pendingParts = new LinkedList<FolioPart<?>>();
    private final Set<FolioPart<?>> _priorityParts = new HashSet<FolioPart<?>>();
    private boolean _priorityDownloadDone = false;
    private SignalFactory.SignalImpl<Void> _priorityDownloadDoneSignal;

    /* No-arg constructor, used by the ORM and the factory */
    SectionDownload() {
        super();
    }

    @Override
    public void postConstruct() {
        _priorityDownloadDoneSignal = _signalFactory.createSignal();
        super.postConstruct();
    }

    @Override
    public Dao<SectionDownload, String> getInternalDao() throws SQLException {
        return getDao();
    }

    public Signal<Void> getPriorityDownloadDoneSignal() {
        return _priorityDownloadDoneSignal;
    }

    /**
     * Moves the article to the front of the parts still to be installed. An article that is
     * installed already, or not part of this section, is left alone.
     */
    public void reprioritizeArticle(Article article) {
        synchronized (_pendingParts) {
            if (article.isInstalled()) {
                return;
            }
            if (_pendingParts.remove(article) || !_priorityDownloadDone) {
                _pendingParts.addFirst(article);
                _priorityParts.add(article);
            }
        }
    }

    @Override
    protected void install(Folio folio, File archive) throws Throwable {
        List<FolioPart<?>> parts = getParts(folio);
        installFolioFiles(folio, archive, parts);

        List<FolioPart<?>> byIndex = new ArrayList<FolioPart<?>>(parts);
        Collections.sort(byIndex, new Comparator<FolioPart<?>>() {
            @Override
            public int compare(FolioPart<?> lhs, FolioPart<?> rhs) {
                return indexOf(lhs) - indexOf(rhs);
            }
        });
        synchronized (_pendingParts) {
            // Articles reprioritized before this point keep their place at the front.
            List<FolioPart<?>> prioritized = new ArrayList<FolioPart<?>>(_pendingParts);
            _pendingParts.clear();
            for (FolioPart<?> part : prioritized) {
                if (parts.contains(part)) {
                    _pendingParts.add(part);
                } else {
                    _priorityParts.remove(part);
                }
            }
            for (FolioPart<?> part : byIndex) {
                if (!part.isInstalled() && !_pendingParts.contains(part)) {
                    _pendingParts.add(part);
                }
            }
            if (_priorityParts.isEmpty() && !_pendingParts.isEmpty()) {
                _priorityParts.add(_pendingParts.getFirst());
            }
        }

        while (true) {
            FolioPart<?> part;
            synchronized (_pendingParts) {
                part = _pendingParts.poll();
            }
            if (part == null) {
                break;
            }
            checkForInterruption();
            installPart(part, archive);
            onPartInstalled(part);
        }
        onPartInstalled(null);
    }

    private void onPartInstalled(FolioPart<?> part) {
        boolean dispatch = false;
        synchronized (_pendingParts) {
            if (part != null) {
                _priorityParts.remove(part);
            }
            if (!_priorityDownloadDone && _priorityParts.isEmpty()) {
                _priorityDownloadDone = true;
                dispatch = true;
            }
        }
        if (dispatch) {
            DpsLog.d(DpsLogCategory.DOWNLOAD, "Priority parts of %s are installed", getSection());
            _priorityDownloadDoneSignal.dispatch(null);
        }
    }

    private static int indexOf(FolioPart<?> part) {
        return part instanceof Article ? ((Article) part).getIndex() : Integer.MAX_VALUE;
    }
}
