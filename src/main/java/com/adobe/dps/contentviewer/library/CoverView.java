/*
 * Drives one library cover from a folio to a shown preview. setFolio, a width change or
 * re-attachment calls requestPreview, which builds a portrait descriptor at the cover width,
 * listens on the request's done signal and submits it to the preview provider. The done handler
 * posts to the main thread, where onPreviewDone hands the result to showBitmap, which owns one
 * reference of the shown bitmap and releases the one it replaces. onMeasure derives the image
 * height from that bitmap's aspect ratio, and detaching cancels the request and gives the bitmap
 * back.
 */
package com.adobe.dps.contentviewer.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationFactory;
import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;
import com.adobe.dps.contentviewer.library.preview.PreviewDescriptor;
import com.adobe.dps.contentviewer.library.preview.PreviewLoadPriority;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.purchasing.PurchasingActivity;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.AlertUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * One cover of the library grid (the root of layout foliocover): the folio's portrait preview at
 * the cover width over its title. Until the preview arrives the image area keeps a 3:4 shape. The
 * styleable selector drawable is drawn over the preview in the view's pressed/focused state.
 * A tap opens a viewable folio, else downloads it when it can be downloaded, else buys it when it
 * can be bought.
 */
public class CoverView extends LinearLayout implements View.OnClickListener {

    /**
     * Filled from the application graph in init, before any other method runs.
     */
    @Inject
    FolioPreviewProvider _previewProvider;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    FolioOpenController _folioOpenController;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    AlertUtils _alertUtils;

    /**
     * Shared by all covers; done signals may dispatch on other threads, so results are posted to
     * the main looper before they touch views or fields.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Set in onFinishInflate; setFolio, onMeasure and showBitmap dereference these views, so they
     * need inflation to have finished.
     */
    private ImageView _previewView;
    private CoverTextView _titleView;
    /** The layout's second text line: the store price of a folio that can be bought. */
    private CoverTextView _stateView;
    private Drawable _selector;

    private Folio _folio = null;
    /**
     * Zero means no width is known yet, and requestPreview then asks for nothing.
     */
    private int _coverWidth = 0;
    private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator =
            new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);

    /**
     * The pending request or, after a null result, the finished request kept only for its
     * descriptor.
     */
    private FolioPreviewProvider.RequestFuture _previewRequest = null;
    /**
     * The one reference this view owns; showBitmap releases it when it is replaced or cleared.
     */
    private RefCountedBitmap _displayedBitmap = null;

    /**
     * Kept in a field: signals hold their handlers weakly.
     */
    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _previewDoneHandler =
            new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
                @Override
                public void onDispatch(final FolioPreviewProvider.RequestFuture request) {
                    // onPreviewDone reads and writes fields that are otherwise used only on the UI
                    // thread.
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            onPreviewDone(request);
                        }
                    });
                }
            };

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
        _selector = a.getDrawable(R.styleable.CoverView_selector);
        a.recycle();
        if (_selector != null) {
            // With the callback set, invalidations from the drawable reach this view, and
            // verifyDrawable accepts it.
            _selector.setCallback(this);
            // The selector is drawn over the children.
            setWillNotDraw(false);
        }
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Uses the layout's own ImageView and CoverTextView when it has them; otherwise adds them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first ImageView becomes the preview, the first CoverTextView the title and the
        // second the state line; further children are ignored.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (_previewView == null && child instanceof ImageView) {
                _previewView = (ImageView) child;
            } else if (_titleView == null && child instanceof CoverTextView) {
                _titleView = (CoverTextView) child;
            } else if (_stateView == null && child instanceof CoverTextView) {
                _stateView = (CoverTextView) child;
            }
        }
        if (_previewView == null) {
            _previewView = new ImageView(getContext());
            // Added first with height 0; onMeasure gives it its real height.
            addView(_previewView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
        if (_titleView == null) {
            _titleView = new CoverTextView(getContext(), null);
            addView(_titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The bitmap is stretched to a box whose height onMeasure derives from the bitmap's own
        // aspect ratio.
        _previewView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator) {
        _loadPriorityGenerator = loadPriorityGenerator;
    }

    public Folio getFolio() {
        return _folio;
    }

    /**
     * Shows the folio (null shows an empty cover) and requests its preview.
     */
    public void setFolio(Folio folio) {
        // The same non-null folio keeps its preview and request; null always resets, so a cleared
        // cover is cleared again.
        if (folio == _folio && folio != null) {
            return;
        }
        _folio = folio;
        // Drops the previous folio's preview so it is not shown while the new one loads.
        showBitmap(null);
        if (folio == null) {
            _titleView.setText("");
            setVisibility(INVISIBLE);
        } else {
            String title = Strings.nullToEmpty(folio.getMagazineTitle());
            String number = Strings.nullToEmpty(folio.getFolioNumber());
            // For example, title "Spring" and number "12" give "Spring\n12"; when only one is
            // non-empty, that one is shown alone.
            _titleView.setText(number.isEmpty() ? title : (title.isEmpty() ? number : title + "\n" + number));
            _titleView.setContentDescription(_titleView.getText());
            if (_stateView != null) {
                _stateView.setText(folio.canPurchase() ? folio.getPrice() : "");
            }
            setVisibility(VISIBLE);
        }
        // With a null folio this only cancels any pending request.
        requestPreview();
        requestLayout();
    }

    /**
     * The width previews are requested at; a change requests the preview at the new width.
     */
    public void setCoverWidth(int coverWidth) {
        // Equal widths do nothing; for a new width, requestPreview also skips a request whose
        // descriptor is unchanged.
        if (coverWidth != _coverWidth) {
            _coverWidth = coverWidth;
            requestPreview();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED spec carries no usable size, so the cover width stands in.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = _coverWidth;
        }
        // Without a bitmap the image is 3:4, e.g. width 300 gives 400; a 600x900 bitmap at width
        // 300 gives round(300*900/600) = 450.
        int imageHeight = width * 4 / 3;
        if (_displayedBitmap != null) {
            Bitmap bitmap = _displayedBitmap.getBitmap();
            if (bitmap.getWidth() > 0) {
                imageHeight = Math.round((float) width * bitmap.getHeight() / bitmap.getWidth());
            }
        }
        ViewGroup.LayoutParams params = _previewView.getLayoutParams();
        // setLayoutParams requests another layout, so it is called only when the height changes.
        if (params.height != imageHeight) {
            params.height = imageHeight;
            _previewView.setLayoutParams(params);
        }
        // Runs after the height is set so the children are measured with it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the selector covers the preview.
        super.dispatchDraw(canvas);
        if (_selector != null) {
            _selector.setBounds(_previewView.getLeft(), _previewView.getTop(), _previewView.getRight(), _previewView.getBottom());
            _selector.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // invalidate makes the new state visible at once.
        if (_selector != null && _selector.isStateful()) {
            _selector.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == _selector || super.verifyDrawable(who);
    }

    @Override
    public void onClick(View v) {
        // Read once so every branch sees the same folio.
        Folio folio = _folio;
        if (folio == null) {
            return;
        }
        if (folio.isViewable()) {
            _folioOpenController.openFolio(folio);
            return;
        }
        if (folio.canDownload()) {
            // On a metered network the user is asked first (AlertUtils); the download starts on yes.
            final Folio toDownload = folio;
            _alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
                @Override
                public void run() {
                    start(_operationFactory.createFolioDownload(toDownload));
                }
            }, null);
            return;
        }
        Operation<?> operation = null;
        if (folio.canPurchase()) {
            // A purchase needs the current activity to be a PurchasingActivity; otherwise
            // operation stays null and the tap is only logged.
            Activity activity = MainApplication.getCurrentActivity();
            if (activity instanceof PurchasingActivity) {
                operation = _operationFactory.createFolioPurchase(folio, (PurchasingActivity) activity);
            }
        }
        if (operation == null) {
            DpsLog.d(DpsLogCategory.LIBRARY_VIEW, "Cover tap on %s: nothing to do", folio.getId());
            return;
        }
        start(operation);
    }

    private void start(Operation<?> operation) {
        try {
            // A DoubleStartException is logged and the tap has no other effect.
            operation.start(_executor);
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.LIBRARY_VIEW, e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached cover shows nothing, so it holds no request and no bitmap.
        cancelPreviewRequest();
        showBitmap(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cleared the bitmap, so a cover that shows nothing asks again; one still
        // showing a bitmap does not.
        if (_displayedBitmap == null) {
            requestPreview();
        }
    }

    private void requestPreview() {
        // Without a folio, a positive width or a provider, nothing is asked for and any pending
        // request is dropped.
        if (_folio == null || _coverWidth <= 0 || _previewProvider == null) {
            cancelPreviewRequest();
            return;
        }
        PreviewDescriptor descriptor = new PreviewDescriptor(_folio, Orientation.PORTRAIT, new Dimension(_coverWidth, 0));
        // An equal descriptor means the pending request, or the one kept after a null result,
        // already covers it.
        if (_previewRequest != null && descriptor.equals(_previewRequest.getDescriptor())) {
            return;
        }
        cancelPreviewRequest();
        FolioPreviewProvider.RequestFuture request = _previewProvider.getPreviewFuture(descriptor, _loadPriorityGenerator.generate());
        _previewRequest = request;
        // The handler is added before submit, so it is in place whenever the request finishes.
        request.getDoneSignal().add(_previewDoneHandler);
        _previewProvider.submit(request);
    }

    private void cancelPreviewRequest() {
        if (_previewRequest != null) {
            FolioPreviewProvider.RequestFuture request = _previewRequest;
            // Cleared first, so an onPreviewDone already posted for this request sees a mismatch
            // and returns.
            _previewRequest = null;
            request.getDoneSignal().remove(_previewDoneHandler);
            // cancel(false) does not interrupt a load that is running.
            if (!request.cancel(false)) {
                // Already done: the result's reference is ours to give back.
                releaseResult(request);
            }
        }
    }

    /**
     * Runs on the UI thread when a request finished.
     */
    private void onPreviewDone(FolioPreviewProvider.RequestFuture request) {
        if (request != _previewRequest) {
            // Cancelled requests were already dealt with by cancelPreviewRequest.
            return;
        }
        // Cleared and unhooked before the result is read, so a failure below leaves no request and
        // a later requestPreview asks again.
        _previewRequest = null;
        request.getDoneSignal().remove(_previewDoneHandler);
        if (request.isCancelled()) {
            return;
        }
        try {
            RefCountedBitmap bitmap = request.get();
            if (bitmap != null) {
                // showBitmap takes over the reference the request handed out.
                showBitmap(bitmap);
            } else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "No preview for %s", request.getDescriptor());
                // Keeps the request's descriptor so the same preview is not asked for again.
                _previewRequest = request;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get cleared.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e);
        }
    }

    private static void releaseResult(FolioPreviewProvider.RequestFuture request) {
        // Only a completed, uncancelled request holds a result; any exception from get means there
        // is nothing to release.
        if (request.isDone() && !request.isCancelled()) {
            try {
                RefCountedBitmap bitmap = request.get();
                if (bitmap != null) {
                    bitmap.release();
                }
            } catch (Exception e) {
                // No result to release.
            }
        }
    }

    /**
     * Shows the bitmap, taking over its reference, and gives back the one shown before.
     */
    private void showBitmap(RefCountedBitmap bitmap) {
        RefCountedBitmap previous = _displayedBitmap;
        _displayedBitmap = bitmap;
        // The view is switched to the new bitmap before the old one is released, since the last
        // release may recycle its pixels.
        _previewView.setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
        if (previous != null) {
            previous.release();
        }
        // Layout depends on the bitmap's aspect ratio, so a new bitmap needs a new measure.
        requestLayout();
    }
}
