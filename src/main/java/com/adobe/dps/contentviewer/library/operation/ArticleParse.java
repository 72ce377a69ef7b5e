/*
 * An operation that reads an article's Folio.xml manifest from the article's root directory and
 * updates the article with the parsed descriptor. A missing manifest and a parse failure each send
 * a separate client error event: MISSING_DATA for a missing file and XML_PARSE for a parse
 * failure. Each is then logged and rethrown, so the operation ends with that throwable. Any other
 * exception propagates without a logging event. The injected readers, file helpers and logging
 * service come from ArticleParse$$InjectAdapter.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.parser.FolioReaderException;
import com.adobe.dps.contentviewer.foliomodel.parser.FolioXmlReader;
import com.adobe.dps.contentviewer.logging.LoggingService;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.vo.ArticleDescriptor;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class ArticleParse extends Operation<Void> {

    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    StreamFactory _streamFactory;
    @Inject
    FileUtils _fileUtils;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    LoggingService _loggingService;
    private Article _article;
    boolean _isRightBinding = false;

    public ArticleParse(Article article, boolean isRightBinding) {
        super(true);
        _article = article;
        // Passed to the XML reader on every parse, together with the manifest stream and the root
        // directory.
        _isRightBinding = isRightBinding;
        setOwner(article);
    }

    @Override
    public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable {
        try {
            File root = _article.getRoot();
            // For a root of /data/a1, this builds /data/a1/Folio.xml.
            File folioXmlFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + "Folio.xml");
            InputStream stream = _streamFactory.createFileInputStream(folioXmlFile);
            ArticleDescriptor desc = _folioXmlReader.readArticleFolioXml(stream, root, _isRightBinding);
            // The descriptor is applied with the operation's _key.
            _article.updateWith(_key, desc);
        } catch (FileNotFoundException e) {
            // Report the missing article manifest
            _loggingService.createLogBuilder()
                    .setIssueId(_article.getFolio().getId())
                    .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
                    .setArticleId(_article.getId())
                    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
                    .send();
            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Article manifest was not found %s", new Object[]{null});
            // Rethrown so the failure is recorded on the operation rather than swallowed.
            throw e;
        } catch (FolioReaderException e) {
            // Report the manifest parse failure
            _loggingService.createLogBuilder()
                    .setIssueId(_article.getFolio().getId())
                    .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
                    .setArticleId(_article.getId())
                    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
                    .send();
            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Exception thrown while reading folio.");
            // Rethrown after the XML_PARSE event, in the same way as the missing-file case.
            throw e;
        }
    }

}
