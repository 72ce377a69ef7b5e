package com.adobe.dps.contentviewer.folioview.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The page-sized container of one article: first its placeholder, then its content.
 */
public class ArticleView extends FrameLayout {

    public ArticleView(Context context) {
        super(context);
    }

    @Override
    public void addView(View child) {
        super.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
