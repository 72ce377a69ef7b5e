package com.adobe.dps.contentviewer.folioview.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.collection.SignalingList;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapts a list of {@link Article} to a list of {@link TocListItemView}
 */
public class TocListAdapter extends BaseAdapter {
    //
    // Fields
    //

    private final LayoutInflater _layoutInflater;

    @Inject
    ThreadUtils _threadUtils;

    /**
     * Only changes to these article properties rebuild the filtered list; other changes are left
     * to each item view's own handler.
     */
    private static final String[] DATA_SET_CHANGE_PROPERTIES = new String[]{
            "title",
            "kicker",
            "tocThumbnail",
            "hideFromToc"
    };

    /**
     * Whether we're currently in RtL mode or not.
     * If we are, we need to reverse the TOC list.
     */
    private final boolean _isRightBinding;

    /**
     * The articles that go in the table of contents.
     */
    private final SignalingList<Article> _articles;

    // Filtered by the visibility of each individual article in the ToC
    private final List<Article> _filteredArticles = new ArrayList<Article>();

    // Used exclusive on the UI thread
    private final Runnable _updateArticlesRunnable = new Runnable() {
        @Override
        public void run() {
            // Rebuild before notifying, so the ListView reads the count and items from the new
            // filtered list.
            updateFilteredArticles();
            notifyDataSetChanged();
        }
    };

    // Reacts to the signaling list of articles changing.
    private final Signal.Handler<List<Article>> _articleListChangeHandler = new Signal.Handler<List<Article>>() {
        @Override
        public void onDispatch(final List<Article> data) {
            // Defers the rebuild to the UI thread, where the ListView reads _filteredArticles,
            // instead of running it in the dispatching thread.
            _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
        }
    };

    // Reacts to individual article property changes.
    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<Article>> data) {
            // One matching property in the batch is enough; the return stops after a single post
            // even if several articles changed.
            for (PropertyChange<Article> change : data) {
                final String changedProperty = change.getPropertyName();
                for (String propertyToTestAgainst : DATA_SET_CHANGE_PROPERTIES) {
                    if (propertyToTestAgainst.equals(changedProperty)) {
                        _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
                        return;
                    }
                }
            }
        }
    };

    //
    // Constructor
    //

    public TocListAdapter(final Context context, final SignalingList<Article> articles, final boolean isRightBinding) {
        if (context == null) {
            throw new IllegalArgumentException("Expected a non-null context.");
        }
        if (articles == null) {
            throw new IllegalArgumentException("Expected a non-null list of articles.");
        }
        
        // Injection must come first, because the handlers registered below call _threadUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _articles = articles;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _isRightBinding = isRightBinding;

        // Adds, removes and reorders all trigger the same full rebuild.
        _articles.getAddSignal().add(_articleListChangeHandler);
        _articles.getRemoveSignal().add(_articleListChangeHandler);
        _articles.getReorderSignal().add(_articleListChangeHandler);

        // Builds the first list synchronously, so getCount is correct before the first layout;
        // this also attaches the per-article handler.
        updateFilteredArticles();
    }

    //
    // Lifecycles
    //

    /**
     * Call when the adapter is no longer in use. Only call on the UI thread.
     */
    public void onDestroy() {
        // Removes every handler this adapter registered: the list signals here, and below the
        // per-article handlers added by updateFilteredArticles.
        _articles.getAddSignal().remove(_articleListChangeHandler);
        _articles.getRemoveSignal().remove(_articleListChangeHandler);
        _articles.getReorderSignal().remove(_articleListChangeHandler);

        // Iterates over an array snapshot rather than the live list.
        Article[] articles = new Article[_articles.size()];
        _articles.toArray(articles);

        for (Article article : articles) {
            article.getChangedSignal().remove(_articleChangeHandler);
        }
    }

    //
    // BaseAdapter
    //

    @Override
    public int getCount() {
        return _filteredArticles.size();
    }

    @Override
    public Object getItem(int i) {
        // Valid positions are 0 to getCount() - 1; an empty list rejects every position.
        if (i < 0 || i > _filteredArticles.size() - 1) {
            throw new IllegalArgumentException("Requested item that doesn't exist!");
        }
        return _filteredArticles.get(i);
    }

    @Override
    public long getItemId(int i) {
        if (i < 0 || i > _filteredArticles.size() - 1) {
            throw new IllegalArgumentException("Requested id for item that doesn't exist!");
        }
        // The id is the position, so it changes when articles are reordered, hidden or reversed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TocListItemView tocView;
        // Recycled views are taken to be TocListItemView, as inflated from R.layout.toc_item.
        if (view != null) {
            tocView = (TocListItemView) view;
        } else {
            tocView = (TocListItemView) _layoutInflater.inflate(R.layout.toc_item, viewGroup, false);
        }

        // setArticle unregisters from the previous article, so a recycled view follows only the
        // current one.
        tocView.setArticle(_filteredArticles.get(i));
        return tocView;
    }

    //
    // Non-public functions.
    //

    /**
     * Calls the appropriate methods to update the filtered articles.
     * Must be called on the UI thread.
     * Please call notifyDataSetChanged() after calling this method.
     */
    private void updateFilteredArticles() {
        // The list is rebuilt from scratch each time, never patched.
        _filteredArticles.clear();

        final Article[] articlesArray = new Article[_articles.size()];
        _articles.toArray(articlesArray);

        for (Article article : articlesArray) {
            // Hidden articles get the handler too, so a change to hideFromToc brings them back.
            article.getChangedSignal().add(_articleChangeHandler);
            if (!article.hideFromToc()) {
                _filteredArticles.add(article);
            }
        }

        if (_isRightBinding) {
            // Reversed after filtering: visible articles A, B, C are shown as C, B, A.
            Collections.reverse(_filteredArticles);
        }
    }
}
