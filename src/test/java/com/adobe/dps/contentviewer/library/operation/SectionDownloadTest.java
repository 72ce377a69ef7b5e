package com.adobe.dps.contentviewer.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.library.operation.exceptions.SectionDownloadException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.net.HttpUrlConnectionFactory;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.HttpUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

/**
 * A section file whose bytes do not match the MD5 the server sent fails the section download with
 * INVALID_MD5, and the corrupt file is not kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SectionDownloadTest {

    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    private HttpServer _server;

    @After
    public void tearDown() {
        if (_server != null) {
            _server.stop(0);
        }
    }

    @Test
    public void md5MismatchFailsWithInvalidMd5() throws Exception {
        final byte[] body = "section bytes".getBytes("UTF-8");
        final String wrongMd5 = android.util.Base64.encodeToString(
                MessageDigest.getInstance("MD5").digest("other bytes".getBytes("UTF-8")), android.util.Base64.NO_WRAP);
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.getResponseHeaders().set("Content-MD5", wrongMd5);
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        _server.start();
        final String url = "http://127.0.0.1:" + _server.getAddress().getPort() + "/sections/s1";

        SignalFactory signalFactory = new SignalFactory();
        BackgroundExecutor executor = new BackgroundExecutor();
        OperationManager operationManager = new OperationManager(executor);

        Folio folio = new Folio("folio1");
        // A state-changing operation on the folio holds the key needed to set its root.
        Operation<Void> keyHolder = new Operation<Void>(true) { };
        keyHolder._signalFactory = signalFactory;
        keyHolder._operationManager = operationManager;
        keyHolder._executor = executor;
        keyHolder.postConstruct();
        keyHolder.setOwner(folio);
        File root = _tmp.newFolder("folio1");
        folio.setRoot(keyHolder._key, root);
        Section section = new Section(folio, "s1", 0);

        HttpUtils httpUtils = new HttpUtils();
        set(httpUtils, "_httpFactory", new HttpUrlConnectionFactory());

        // The row is not stored in this test; everything else is the real section download.
        SectionDownload download = new SectionDownload() {
            @Override
            public void persist() {
            }

            @Override
            public void unpersist() {
            }
        };
        download._distributionService = new DistributionService(null, httpUtils, null) {
            @Override
            public String getSectionURL(Folio f, Section s) {
                return url;
            }
        };
        download._httpUtils = httpUtils;
        download._signalFactory = signalFactory;
        download._operationManager = operationManager;
        download._executor = executor;
        download.postConstruct();
        download.setSection(section);

        download.run();

        assertEquals(OperationState.FAILED, download.getState());
        assertTrue(download.getThrowable() instanceof SectionDownloadException);
        assertEquals(ViewerExceptionCode.INVALID_MD5, ((SectionDownloadException) download.getThrowable()).getErrorCode());
        assertFalse(BaseSectionDownload.getArchiveFile(folio, section).exists());
        assertFalse(section.isInstalled());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
