package com.adobe.dps.contentviewer.folioview.toc;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.folioview.view.FolioDrawerLayout;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;

import javax.inject.Inject;

/**
 * A list view specialized for the Table of Contents.
 */
public class TocListView extends ListView {
    //
    // Fields
    //

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    FolioViewModel _viewModel;

    @Inject
    NavigationController _navController;

    /**
     * The folio being rendered.
     */
    private Folio _folio = null;

    /**
     * The drawer layout this ToC view is contained inside of (if applicable).
     */
    private FolioDrawerLayout _drawerLayout = null;

    /**
     * Our adapter, which also includes the list of articles.
     */
    private final TocListAdapter _adapter;

    //
    // Public methods
    //

    /**
     * Constructor.
     *
     * @param context The context of the toc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public TocListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Must run before _viewModel is read just below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _folio = _viewModel.getCurrentFolio();
        // The ToC can only be inflated once a folio is current.
        if (_folio == null) {
            throw new IllegalStateException("Folio must be set before creating the ToC");
        }

        // The adapter holds the article subscriptions; onDestroy must be called to release them.
        _adapter = new TocListAdapter(context, _folio.getArticles(), _folio.isRightBinding());
        setAdapter(_adapter);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // Takes the article from the clicked row's view, so it matches what is shown even
                // when the list is reversed.
                final Article article = ((TocListItemView) view).getArticle();
                _navController.setFolioPosition(article, NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);

                if (_drawerLayout != null) {
                    _drawerLayout.closeDrawers();
                }
            }
        });

        // accessibility improvements
        this.setContentDescription(getResources().getString(R.string.toc_title));
        // Single choice, so setItemChecked leaves exactly one row checked.
        this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
    }

    /**
     * Sets the drawer layout that this toc list view is contained inside of.
     * This is used so that this can close the drawer when an item is clicked.
     *
     * @param drawerLayout The first parent navigation drawer.
     */
    public void setDrawerLayout(FolioDrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;

        // listen for changes to the drawer state in order to update the UI
        _drawerLayout.setDrawerListener(new FolioDrawerLayout.DpsDrawerListener() {
            @Override
            public void onDrawerStateChanged(final int newState) {
                switch (newState) {
                    case DrawerLayout.STATE_DRAGGING:
                        // state dragging
                        // updating the selected article when the drawer closes looks odd,
                        // so set the selected article when first beginning to open the drawer.
                        if (!_drawerLayout.isDrawerVisible(Gravity.LEFT)) {
                            // Acts only while the left drawer is still hidden, which is the start
                            // of opening, not closing.
                            updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
                        }
                        break;
                    default:
                        // any other state, do nothing
                        break;
                }
            }

            @Override
            public void onDrawerOpening(final int newState) {
                // when drawer started opening, update the ToC
                updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
            }
        });
    }

    /**
     * Updates whether one of the articles is marked as selected in the ToC.
     *
     * @param focusIndex The index, inclusive, of the focus index used from the scroll position.
     *                   In other words: the index of the article in view.
     */
    private void updateSelectedArticle(final int focusIndex) {
        final Article[] articles = new Article[_folio.getArticles().size()];
        _folio.getArticles().toArray(articles);

        // Clamps into 0 to length - 1. With 5 articles, focusIndex -1 gives 0 and 9 gives 4.
        final int clampedFocusIndex = Math.max(0, Math.min(articles.length - 1, focusIndex));
        final int numArticles = _adapter.getCount();

        // The focusIndex integer might be a weird number, such as the cover,
        // which we would like this method to ignore when selecting articles.
        // Find the nearest article to this index.
        Article selectedArticle = articles[clampedFocusIndex];
        int visibleIndex = clampedFocusIndex;
        // Walks back past ads and hidden articles, stopping at index 0 even if that one is skipped
        // too. If focus 3 is an ad and 2 is visible, 2 is selected.
        while ((selectedArticle.isAdvertisement() || selectedArticle.hideFromToc()) && visibleIndex > 0) {
            selectedArticle = articles[--visibleIndex];
        }

        // Then, find the TOC (visible) index of the article.
        final String id = selectedArticle.getId();
        // Searches the adapter's filtered and possibly reversed order, because its positions
        // differ from folio indices.
        visibleIndex = 0;
        while (visibleIndex < numArticles && ((Article) _adapter.getItem(visibleIndex)).getId() != id) {
            visibleIndex++;
        }
        // Falls back to the first row when the article is not in the list.
        if (visibleIndex == numArticles) {
            visibleIndex = 0;
        }

        setItemChecked(visibleIndex, true);
        // Scrolls so that the checked row is in view.
        setSelection(visibleIndex);
    }

    /**
     * Call when the view is no longer needed.
     */
    public void onDestroy() {
        // Releases the adapter's signal handlers; call it on the UI thread.
        _adapter.onDestroy();
    }
}
