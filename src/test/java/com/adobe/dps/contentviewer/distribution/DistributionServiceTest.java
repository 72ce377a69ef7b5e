package com.adobe.dps.contentviewer.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adobe.dps.contentviewer.configuration.StandInClients;
import com.adobe.dps.contentviewer.model.Folio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DistributionServiceTest {

    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    private File _content;
    private File _accounts;
    private int _port;
    private StandInClients _clients;
    private DistributionService _service;

    @Before
    public void setUp() throws Exception {
        _content = _tmp.newFolder("content");
        writeFolio("free1", "title=Spring\nnumber=1\ndate=2014-05-01\n");
        writeFolio("paid1", "productId=com.example.paid1\nfree=false\nversion=2\n");
        _accounts = _tmp.newFile("accounts.txt");
        Files.write(_accounts.toPath(), "reader@example.com:secret\n".getBytes(StandardCharsets.UTF_8));
        _port = StandInServer.start(0, _content, _accounts);
        _clients = new StandInClients("http://localhost:" + _port);
        _service = new DistributionService(_clients.settingsService, _clients.httpUtils, _clients.entitlementService);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void onlyAFreeFolioIsVerifiedAndItsNonceCompletesTheDownloadOnce() {
        assertNull(_service.verifyEntitlement(new Folio("paid1")));

        Folio free = new Folio("free1");
        EntitlementVerificationResponse verification = _service.verifyEntitlement(free);
        assertNotNull(verification.downloadCompleteNonce);
        assertEquals("free1", verification.folioDescriptor.id);

        assertFalse(_service.sendDownloadComplete(free, "forged"));
        assertTrue(_service.sendDownloadComplete(free, verification.downloadCompleteNonce));
        assertFalse(_service.sendDownloadComplete(free, verification.downloadCompleteNonce));
    }

    private File writeFolio(String name, String listing) throws Exception {
        File dir = new File(_content, name);
        new File(dir, "article1").mkdirs();
        Files.write(new File(dir, "Folio.xml").toPath(), "<folio/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "article1/Folio.xml").toPath(), "<folio/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "listing.properties").toPath(), ("id=" + name + "\n" + listing).getBytes(StandardCharsets.UTF_8));
        return dir;
    }
}
