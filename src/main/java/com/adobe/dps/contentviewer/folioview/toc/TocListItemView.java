package com.adobe.dps.contentviewer.folioview.toc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.signal.Signal;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

/**
 * A view for an article, to display in a Table of Contents list.
 */
public class TocListItemView extends LinearLayout implements Checkable {
    //
    // Fields
    //

    /**
     * Decodes the ToC thumbnail images.
     */
    @Inject
    BitmapFactory _bitmapFactory;

    /**
     * The article being represented.
     */
    private Article _article = null;

    /**
     * Whether this view is checked or unchecked.
     */
    private boolean _isChecked = false;

    /**
     * The thumbnail shown, whose reference is held until another one replaces it.
     */
    private RefCountedBitmap _retainedBitmap = null;

    /**
     * Repaint view when this article changes.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _propertyChangedHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> data) {
            // Any property change triggers a redraw. It is posted to the view's thread rather than
            // synced in the dispatching call.
            post(new UpdateRunnable(TocListItemView.this));
        }
    };

    //
    // Constructors
    //

    public TocListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The cast requires the application to be MainApplication; otherwise it throws
        // ClassCastException.
        final MainApplication application = (MainApplication) context.getApplicationContext();
        application.getApplicationGraph().inject(this);
    }

    //
    // Public methods
    //

    /**
     * Sets the article to display.
     *
     * @param article the article to display.
     */
    public void setArticle(Article article) {
        if (article == null) {
            throw new IllegalArgumentException("Expected non-null article!");
        }

        // Stop listening to the previous article, so a recycled view does not redraw for it.
        if (_article != null) {
            _article.getChangedSignal().remove(_propertyChangedHandler);
        }

        _article = article;
        _article.getChangedSignal().add(_propertyChangedHandler);

        // Syncs at once, decoding the thumbnail on the calling thread.
        syncWithArticle();
    }

    /**
     * Gets the article currently being displayed on this view.
     *
     * @return the article being displayed.
     */
    public Article getArticle() {
        return _article;
    }

    /**
     * Updates the view to match the current article.
     * Must be called on primary thread.
     */
    private void syncWithArticle() {
        // These defaults clear the views when there is no article or thumbnail, so a recycled view
        // never keeps stale content.
        Bitmap thumbnailBitmap = null;
        RefCountedBitmap retainedBitmap = null;
        String kicker = "";
        String title = "";

        if (_article != null) {
            final Uri thumbnail = _article.getTocThumbnail();
            if (thumbnail != null) {
                // A null result leaves the image empty.
                retainedBitmap = _bitmapFactory.decodeFile(thumbnail.getPath());
                if (retainedBitmap != null) {
                    thumbnailBitmap = retainedBitmap.getBitmap();
                }
            }

            kicker = _article.getKicker();
            title = _article.getTitle();
        }

        final ImageView imageView = (ImageView) this.findViewById(R.id.tocThumbnail);
        imageView.setImageBitmap(thumbnailBitmap);
        // The thumbnail shown before goes back only once the image view no longer draws it.
        if (_retainedBitmap != null) {
            _retainedBitmap.release();
        }
        _retainedBitmap = retainedBitmap;

        final TextView kickerView = (TextView) this.findViewById(R.id.tocKicker);
        kickerView.setText(kicker);
        kickerView.setContentDescription(kicker);

        final TextView titleView = (TextView) this.findViewById(R.id.tocTitle);
        titleView.setText(title);
        titleView.setContentDescription(title);
    }

    //
    // Checkable methods
    //

    private static final int CHECKED_ITEM_COLOR = MainApplication.getApplication().getResources().getColor(R.color.legacy__colorSelectedRow);

    public void setChecked(boolean b) {
        // The background shows the checked state for the ListView's single-choice mode. It is
        // transparent when unchecked.
        setBackgroundColor(b ? CHECKED_ITEM_COLOR : Color.TRANSPARENT);
        _isChecked = b;
    }

    public boolean isChecked() {
        return _isChecked;
    }

    public void toggle() {
        setChecked(!_isChecked);
    }

    //
    // Helper Classes
    //

    /**
     * Runnable class for updating the TOC List Item View.
     */
    static class UpdateRunnable implements Runnable {
        /**
         * A weak reference to the list item view; a safer way to reference the target object.
         * If the list item is removed, we don't care about what would be updated.
         */
        final WeakReference<TocListItemView> _view;

        /**
         * Constructor.
         *
         * @param itemView the list item to update later.
         */
        public UpdateRunnable(final TocListItemView itemView) {
            // The weak reference lets a detached view be collected while its update is still
            // queued.
            _view = new WeakReference<TocListItemView>(itemView);
        }

        @Override
        public void run() {
            // Make sure the view wasn't deleted before the update could happen.
            final TocListItemView itemView = _view.get();
            if (itemView != null) {
                itemView.syncWithArticle();
            }
        }
    }
}
