package com.adobe.dps.contentviewer.folioview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.dps.contentviewer.model.Article;

/**
 * Placeholder of an article whose pages are not parsed yet: its title and a spinner. The spinner
 * runs only while the article is the one in focus.
 */
public class ArticleInfoView extends LinearLayout {

    private TextView _titleView;
    private ProgressBar _progressBar;

    public ArticleInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        _titleView = new TextView(getContext());
        _titleView.setTextColor(Color.WHITE);
        _titleView.setGravity(Gravity.CENTER);
        _progressBar = new ProgressBar(getContext());
        _progressBar.setIndeterminate(true);
        addView(_titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(_progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setArticle(Article article) {
        _titleView.setText(article == null || article.getTitle() == null ? "" : article.getTitle());
    }

    public void setDistanceFromFocusArticle(int distance) {
        _progressBar.setVisibility(distance == 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Called when the article's content replaces this placeholder.
     */
    public void removeContent() {
        removeAllViews();
    }
}
