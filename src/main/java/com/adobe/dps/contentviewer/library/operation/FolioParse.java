package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.model.ScrollPosition;
import com.adobe.dps.contentviewer.signal.ChangeSignalMessage;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.collection.SignalingList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;

/**
 * This {@code Operation} parses each article in a Folio one by one, starting
 * around the currently displayed article and following it as the reader
 * scrolls. Articles that are not installed yet are parsed once they become
 * installed.
 */
public class FolioParse extends Operation< FolioParse.Progress >
{
    /**
     * Progress of the parse; holds the article that was just parsed.
     */
    public static final class Progress
    {
        private Article _article;

        Progress(Article article)
        {
            _article = article;
        }
    }

    // required injected dependencies
    @Inject
    OperationFactory _operationFactory;

    private final Object _lock = new Object();
    private volatile int _currentArticleIndex;
    private boolean _needToReprioritize = false;
    private final Folio _folio;
    PriorityBlockingQueue< Article > _articleQueue = null;

    private Set< Article > _needToBeInstalled =
            Collections.synchronizedSet( new HashSet< Article >() );

    public FolioParse( Folio folio, int firstArticleToParse )
    {
        super( false );

        _isPausable = false;
        _isCancelable = true;
        _isDeterminate = true;
        _folio = folio;
        _currentArticleIndex = firstArticleToParse;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner( _folio );
    }

    public String getFolioId()
    {
        return _folio.getId();
    }

    /**
     * The sort order for the unparsed articles. The article at the initial
     * index always comes first. When the initial index is above 0, articles
     * within PARSE_WINDOW_SIZE of it come before articles outside that window.
     * Inside the window, articles on the same side are ordered nearest first,
     * and across sides the following articles come first (the preceding ones
     * for right-to-left folios). Outside the window, following articles come
     * before preceding ones, and articles on the same side are ordered nearest
     * first (farthest first for right-to-left folios).
     */
    private static final class WindowThenRemainderOrder implements
            Comparator< Article >
    {
        final int _initialArticleIndex;
        final boolean _isRightToLeft;

        WindowThenRemainderOrder( int initialArticleIndex, boolean isRightToLeft )
        {
            _initialArticleIndex = initialArticleIndex;
            _isRightToLeft = isRightToLeft;
        }

        /**
         * Returns a negative value when <tt>lhs</tt> should be parsed before
         * <tt>rhs</tt>, a positive value otherwise.
         */
        @Override
        public int compare( Article lhs, Article rhs )
        {
            final int lhsArticleIndex = lhs.getIndex();
            final int rhsArticleIndex = rhs.getIndex();
            final int PARSE_WINDOW_SIZE = 3;

            // The article at the initial index is always parsed first.
            if( lhsArticleIndex == _initialArticleIndex )
                return -1;
            else if( rhsArticleIndex == _initialArticleIndex )
                return 1;

            final int lhsDistance = Math.abs( lhsArticleIndex
                    - _initialArticleIndex );
            final int rhsDistance = Math.abs( rhsArticleIndex
                    - _initialArticleIndex );
            final boolean lhsIsNextBias = lhsArticleIndex > _initialArticleIndex;
            final boolean rhsIsNextBias = rhsArticleIndex > _initialArticleIndex;

            // Articles within PARSE_WINDOW_SIZE of the initial article come
            // before all others.
            if( _initialArticleIndex > 0 )
            {
                final boolean lhsIsInWindow = lhsDistance <= PARSE_WINDOW_SIZE;
                final boolean rhsIsInWindow = rhsDistance <= PARSE_WINDOW_SIZE;

                if( lhsIsInWindow )
                {
                    if( rhsIsInWindow )
                    {
                        // Both are inside the window, on different sides of
                        // _initialArticleIndex.
                        if( lhsIsNextBias != rhsIsNextBias )
                        {
                            if( _isRightToLeft )
                                return( lhsIsNextBias ? 1 : -1 );
                            else
                                return( rhsIsNextBias ? 1 : -1 );
                        }
                        else
                        {
                            // both are on the same side of _initialArticleIndex;
                            // the nearer one comes first.
                            return lhsDistance >= rhsDistance ? 1 : -1;
                        }
                    }
                    else
                    {
                        return -1;
                    }
                }
                else if( rhsIsInWindow )
                {
                    return 1;
                }
            }

            //  At this point, neither is in the parse window, or _initialArticleIndex=0

            // Order pages not in the parse window by their distance from the
            // initial article index.
            if( lhsIsNextBias == rhsIsNextBias )
            {
                // not crossing a boundary.
                if( _isRightToLeft )
                    return lhsDistance >= rhsDistance ? -1 : 1;
                else
                    return lhsDistance >= rhsDistance ? 1 : -1;
            }
            // one is left (less than initialArticleIndex) and one is right
            // (greater than initialArticleIndex).  Right comes first.
            else if( lhsIsNextBias )
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }
    }

    private final Signal.Handler< ChangeSignalMessage< ScrollPosition >> _folioChangeHandler =
            new Signal.Handler< ChangeSignalMessage< ScrollPosition >>()
            {
                @Override
                public void onDispatch(
                        ChangeSignalMessage< ScrollPosition > message )
                {
                    ScrollPosition newPos = message.getNewValue();
                    int newIndex = newPos.getFocusIndex();
                    synchronized( _lock )
                    {
                        if( _currentArticleIndex != newIndex )
                        {
                            _currentArticleIndex = newIndex;
                            _needToReprioritize = true;
                        }
                    }
                }
            };

    @Override
    public void doWork() throws Throwable
    {
        boolean isRTL = _folio.isRightBinding();
        synchronized( _lock )
        {
            _articleQueue =
                buildPrioritizedArticleList(
                    _folio.getArticles(),
                    _currentArticleIndex,
                    isRTL );
        }

        if( _articleQueue == null )
        {
            DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "Folio parse with no articles is meaningless. Aborting." );
            return;
        }

        try
        {
            _folio.getScrollPositionChangedSignal().add( _folioChangeHandler );
            DpsLog.d( DpsLogCategory.FOLIO_PROCESSING,
                      "LazyFolios: Starting parse of %d articles, current article index = %d",
                      _articleQueue.size(),
                      _currentArticleIndex );

            boolean didDequewait = false;
            while( !_articleQueue.isEmpty()
                    || !_needToBeInstalled.isEmpty() )
            {
                // allow pause/cancel requests to take effect immediately.
                checkForInterruption( true );

                // once per iteration, check to see if a sort is in order. No
                // re-sort is done once the loop has had to wait for pending
                // articles; that pass then skips fetching an article.
                synchronized( _lock )
                {
                    if( _needToReprioritize )
                    {
                        _needToReprioritize = false;
                        if( didDequewait || _articleQueue.size() <= 1 )
                            continue;

                        DpsLog.d( DpsLogCategory.FOLIO_PROCESSING,
                                  "LazyFolios: Reprioritizing parse of %d articles, current article index = %d",
                                  _articleQueue.size(),
                                  _currentArticleIndex );

                        _articleQueue =
                                reprioritizeArticleList(
                                        _articleQueue,
                                        _currentArticleIndex,
                                        isRTL );
                    }
                }

                // An unparsed article that is installed and allows a new state
                // changing operation is parsed right away. Otherwise a change
                // handler is registered for it, and the article is put back into
                // the queue once it becomes installed. When the queue is empty
                // but articles are still pending, wait for them.
                Article nextQueuedArticle = _articleQueue.poll();
                if( nextQueuedArticle == null )
                {
                    // there are operations which have yet to reach an installed
                    // state. Wait politely for them to finish.
                    didDequewait = true;
                    synchronized( _lock )
                    {
                        while( _articleQueue.size() == 0 &&
                                getState().equals( OperationState.ACTIVE ) )
                        {
                            _lock.wait();
                        }
                    }
                }
                else if( !nextQueuedArticle.isArticleManifestLoaded() )
                {
                    if( nextQueuedArticle.isInstalled()
                            && nextQueuedArticle.isNewStateChangingOperationAllowed() )
                    {
                        parseArticle( nextQueuedArticle );
                    }
                    else
                    {
                        // not ready to be parsed yet; wait for its isInstalled
                        // change.
                        addSignalHandler( nextQueuedArticle );
                        // since we add the signal handler *after* verifying
                        // isInstalled is false, another thread may have
                        // completed the PartDownload in the meantime.  Have
                        // to check to see if the article is installed now:
                        if( nextQueuedArticle.isInstalled()
                                && nextQueuedArticle.isNewStateChangingOperationAllowed() )
                        {
                            removeSignalHandler( nextQueuedArticle );
                            parseArticle( nextQueuedArticle );
                        }
                    }
                }
            }
        }
        catch( Throwable t )
        {
            if( t instanceof CancellationException )
                DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation cancelled." );
            else if( t instanceof SuspensionException )
                DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation suspended." );
            throw t;
        }
        finally
        {
            _folio.getScrollPositionChangedSignal().remove( _folioChangeHandler );
            synchronized( _lock )
            {
                // clean up any remaining signal handler on pause/cancel.
                for( Article art : _needToBeInstalled )
                {
                    art.getChangedSignal().remove( _changeHandler );
                }
                _needToBeInstalled.clear();
            }
        }

        DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: All done." );
    }

    @Override
    public boolean cancel()
    {
        boolean rc = super.cancel();
        if( rc )
        {
            synchronized( _lock )
            {
                _lock.notify();
            }
        }
        return rc;
    }

    @Override
    public boolean suspend()
    {
        boolean rc = super.suspend();
        if( rc )
        {
            synchronized( _lock )
            {
                _lock.notify();
            }
        }
        return rc;
    }

    private void parseArticle( Article article ) throws Throwable
    {
        DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: About to parse %d (%s)", article.getIndex(), article.getId() );

        ArticleParse ap =
                _operationFactory.createArticleParse(
                        article,
                        _folio.isRightBinding() );
        ap.run();
        Throwable t = ap.getThrowable();
        if( t != null )
            throw t;

        if( _folio.getSupportedOrientations() != article.getOrientations() )
            throw new IllegalStateException(
                    "Folio contains articles that do not support all of the folio's orientations!" );

        updateProgress( new Progress( article ) );
    }

    private final Signal.Handler< List< PropertyChange< Article >>> _changeHandler =

    new Signal.Handler< List< PropertyChange< Article >>>()
    {
                @Override
                public void onDispatch( List< PropertyChange< Article >> changes )
                {
                    for( PropertyChange< Article > change : changes )
                    {
                        if( change.getPropertyName().equals( "isInstalled" )
                                && change.getChangedObject().isInstalled() )
                        {
                            // Got signal that an article in the "need to be installed"
                            // pool has become installed.
                            Article doneArticle = change.getChangedObject();
                            if( doneArticle.getCurrentStateChangingOperation() != null )
                            {
                                // wait for the part download operation to finish
                                // before queueing the article for parsing.
                                ((PartDownload) doneArticle.getCurrentStateChangingOperation())
                                    .getRemovedSignal()
                                    .addOnce( _partDownloadDoneHandler );
                                continue;
                            }
                            synchronized( _lock )
                            {
                                _articleQueue.add( doneArticle );
                                removeSignalHandler( doneArticle );
                                _lock.notify();
                            }
                        }
                    }
                }
            };

    private Signal.Handler< Operation< PartDownload.Progress >> _partDownloadDoneHandler =
            new Signal.Handler< Operation< PartDownload.Progress >>()
            {
                @Override
                public void onDispatch( Operation< PartDownload.Progress > op )
                {
                    Article owner = ((Article) op.getOwner());
                    if( owner.isInstalled() )
                    {
                        synchronized( FolioParse.this._lock )
                        {
                            _articleQueue.add( owner );
                            removeSignalHandler( owner );
                            _lock.notify();
                        }
                    }
                }
            };

    private void addSignalHandler( Article art )
    {
        _needToBeInstalled.add( art );
        art.getChangedSignal().add( _changeHandler );
    }

    private void removeSignalHandler( Article art )
    {
        _needToBeInstalled.remove( art );
        art.getChangedSignal().remove( _changeHandler );
    }

    static PriorityBlockingQueue< Article > buildPrioritizedArticleList(
            SignalingList< Article > articles,
            int startingIndex,
            boolean isRightToLeft )
    {
        PriorityBlockingQueue< Article > articleQueue = null;
        int len = articles.size();
        if( len >= 1 )
        {
            // keep the starting index within the article range.
            startingIndex = Math.max( 0, Math.min( startingIndex,
                    len - 1 ) );

            Comparator< Article > sortOrder =
                    new WindowThenRemainderOrder( startingIndex, isRightToLeft );
            articleQueue = new PriorityBlockingQueue< Article >( len, sortOrder );

            for( int i = 0; i < len; i++ )
            {
                Article a = articles.get( i );
                articleQueue.add( a );
            }
        }
        return articleQueue;
    }

    static PriorityBlockingQueue< Article > reprioritizeArticleList(
            PriorityBlockingQueue< Article > oldArticleQueue,
            int currentArticleIndex,
            boolean isRightToLeft )
    {
        int len = oldArticleQueue.size();

        Comparator< Article > sortOrder =
                new WindowThenRemainderOrder( currentArticleIndex, isRightToLeft );
        PriorityBlockingQueue< Article > newArticleQueue =
                new PriorityBlockingQueue< Article >( len, sortOrder );

        oldArticleQueue.drainTo( newArticleQueue );
        return newArticleQueue;
    }
}
