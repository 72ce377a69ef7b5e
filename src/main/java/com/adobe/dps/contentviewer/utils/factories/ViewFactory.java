/*
 * Builds the viewer's views. Scroll and folio views are inflated from layout resources and article
 * views are constructed directly. The folio drawer is linked to the TocListView inside it before
 * it is returned.
 */
package com.adobe.dps.contentviewer.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;

import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.folioview.toc.TocListView;
import com.adobe.dps.contentviewer.folioview.view.ArticleView;
import com.adobe.dps.contentviewer.folioview.view.FolioDrawerLayout;
import com.adobe.dps.contentviewer.folioview.view.ScrollView2D;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {

	@Inject
    public ViewFactory() {
    }

	public ScrollView2D createScrollView(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the layout_ attributes on the layout's root are not applied; the
		// parent sets the params when the view is added.
		return (ScrollView2D) inflater.inflate(R.layout.scroll_view_2d, null);
	}

	public ArticleView createArticleView(final Context context) {
		return new ArticleView(context);
	}

	public FolioDrawerLayout createFolioView(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final FolioDrawerLayout folio = (FolioDrawerLayout) inflater.inflate(R.layout.folio_drawer, null);
		// The layout must contain a TocListView with this id; otherwise the cast or the call below
		// fails.
		final TocListView tocListView = (TocListView) folio.findViewById(R.id.toc_list_view);
        tocListView.setDrawerLayout(folio);

		return folio;
	}
}
