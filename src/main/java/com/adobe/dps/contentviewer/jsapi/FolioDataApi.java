/*
 * Answers "folioDataService" requests from JavaScript about the folio currently shown, read from
 * FolioViewModel. call dispatches on the method name to report the article count, the current
 * article and page position, or metadata of an article relative to the current one. Each reply
 * goes through sendSuccessUpdate or sendErrorUpdate, which tag it with the request's callbackId
 * and a status and wrap it under "update" for sendUpdate.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FolioDataApi extends JsApiService {

    private FolioViewModel _folioViewModel;
    private FolioViewUtils _folioViewUtils;

    @Inject
    FolioDataApi(FolioViewModel folioViewModel, FolioViewUtils folioViewUtils) {
        this._folioViewModel = folioViewModel;
        this._folioViewUtils = folioViewUtils;
    }

    @Override
    public String getName() {
        return "folioDataService";
    }

    /**
     * Example result with a 12-article folio:
     * {"path":"folioDataService","update":{"totalArticlesInFolio":12,"totalArticlesInSection":12}}.
     * Without a current folio "update" is empty, and null is returned if building fails.
     */
    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();

            JSONObject update = new JSONObject();

            json.put("path", getName());

            Folio folio = _folioViewModel.getCurrentFolio();
            if (folio != null) {
                int articleCount = folio.getArticles().size();
                update.put("totalArticlesInFolio", articleCount);

                // there are no sections yet, use the same value for section
                update.put("totalArticlesInSection", articleCount);
            }

            json.put("update", update);

        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // "method" is required, while a missing callbackId reads as 0. When no folio is open,
            // no reply is sent for the callbackId.
            String method = action.data.getString("method");
            int callbackId = action.data.optInt("callbackId");

            Folio folio = _folioViewModel.getCurrentFolio();

            if (folio != null) {

                if (method.equals("getTotalArticlesInSection")) {
                    JSONObject json = new JSONObject();
                    json.put("totalArticlesInSection", folio.getArticles().size());
                    sendSuccessUpdate(json, callbackId);

                } else if (method.equals("getArticleMetaData")) {
                    int relativeIndex = action.data.optInt("relativeIndex");
                    sendArticleMetadata(folio, relativeIndex, callbackId);

                } else if (method.equals("getArticlePosition")) {
                    sendCurrentArticlePosition(folio, callbackId);

                } else {
                    DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer: %s", method);
                }
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }

    }

    /**
     * The folio's scroll focus gives the article index, which must be a valid index into the
     * article list; the article's own focus index is the page number. Folio and section indices
     * are the same value here.
     */
    private void sendCurrentArticlePosition(Folio folio, int callbackId) throws JSONException {
        JSONObject json = new JSONObject();

        int articleIndex = folio.getScrollPosition().getFocusIndex();
        Article article = folio.getArticles().get(articleIndex);

        json.put("currentIndexInFolio", articleIndex);
        json.put("currentIndexInSection", articleIndex);

        json.put("currentPageNumber", article.getScrollPosition().getFocusIndex());
        json.put("totalPageCount", _folioViewUtils.getCurrentArticleNumberOfPages(article));

        sendSuccessUpdate(json, callbackId);
    }

    private void sendArticleMetadata(Folio folio, int relativeIndex, int callbackId) throws JSONException {

        int currentIndex = folio.getScrollPosition().getFocusIndex();
        int targetIndex; // index of the desired article in the folio

        // With right binding, a positive relative index means an earlier article. Example: focus 3
        // and relativeIndex 1 give 2 with right binding and 4 otherwise.
        if (folio.isRightBinding()) {
            targetIndex = currentIndex - relativeIndex;
        } else {
            targetIndex = currentIndex + relativeIndex;
        }

        Article article = null;
        // Out-of-range targets answer NO_VALID_DATA; an article whose manifest is not loaded
        // answers ARTICLE_NOT_DOWNLOADED.
        if (targetIndex >= 0 && targetIndex < folio.getArticles().size()) {
            article = folio.getArticles().get(targetIndex);

            if (article.isArticleManifestLoaded()) {
                JSONObject json = new JSONObject();

                json.put("title", article.getTitle());
                json.put("description", article.getDescription());
                json.put("author", article.getAuthor());
                json.put("kicker", article.getKicker());
                json.put("articleTOCPreviewURL", article.getTocThumbnail());

                // True only when the article's layout policy is HORIZONTAL.
                boolean isHorizontalSwipeOnly = _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL;

                json.put("isHorizontalSwipeOnly", isHorizontalSwipeOnly);
                json.put("hasFreePreview", false); // NOTE: preview is not supported

                sendSuccessUpdate(json, callbackId);
            } else {
                // send error ARTICLE_NOT_DOWNLOADED (error: article not downloaded)
                sendErrorUpdate(callbackId, FolioDataError.ARTICLE_NOT_DOWNLOADED);
            }
        } else {
            // send error NO_VALID_DATA (error: index out of range)
            sendErrorUpdate(callbackId, FolioDataError.NO_VALID_DATA);
        }
    }

    /**
     * Adds status 1 and the callbackId into the caller's object, then wraps it as
     * {"update":{...}}.
     */
    private void sendSuccessUpdate(JSONObject responseData, int callbackId) throws JSONException {

        JSONObject folioData = new JSONObject();

        responseData.put("status", 1);
        responseData.put("callbackId", callbackId);

        folioData.put("update", responseData);

        sendUpdate(folioData);
    }

    /**
     * Sends status 0 plus errorCode and errorMessage. The code is the enum ordinal (NO_VALID_DATA
     * 0, ARTICLE_NOT_DOWNLOADED 1), so reordering the constants changes the codes JavaScript sees.
     */
    private void sendErrorUpdate(int callbackId, FolioDataError error) throws JSONException {

        JSONObject folioData = new JSONObject();

        JSONObject responseDataContainer = new JSONObject();
        responseDataContainer.put("status", 0);
        responseDataContainer.put("callbackId", callbackId);

        responseDataContainer.put("errorCode", error.ordinal());
        responseDataContainer.put("errorMessage", error.toString());

        folioData.put("update", responseDataContainer);

        sendUpdate(folioData);
    }

    /**
     * toString returns the readable message, which sendErrorUpdate sends as errorMessage.
     */
    private enum FolioDataError {
        NO_VALID_DATA("Relative index value is not in range"), ARTICLE_NOT_DOWNLOADED("Requested Article is not downloaded");

        String _errorMessage;

        FolioDataError(String message) {
            _errorMessage = message;
        }

        public String toString() {
            return _errorMessage;
        }
    }

}
