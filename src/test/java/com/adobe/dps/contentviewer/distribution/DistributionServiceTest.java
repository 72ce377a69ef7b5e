package com.adobe.dps.contentviewer.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adobe.dps.contentviewer.configuration.StandInClients;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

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
    public void folioListIsNotModifiedUntilTheContentChanges() throws Exception {
        DistributionService.GetFoliosResponse list = _service.getFolios(null, null);
        assertEquals(200, list.responseCode);
        Map<String, FolioDescriptor> byId = byId(list);
        assertEquals(2, byId.size());
        assertEquals("Spring", byId.get("free1").magazineTitle);
        assertTrue(byId.get("free1").isFree);
        assertFalse(byId.get("paid1").isFree);
        assertEquals("com.example.paid1", byId.get("paid1").productId);

        DistributionService.GetFoliosResponse unchanged = _service.getFolios(list.lastModified, null);
        assertEquals(304, unchanged.responseCode);
        assertNull(unchanged.descriptors);

        File added = writeFolio("free2", "title=Summer\n");
        long later = System.currentTimeMillis() + 5000;
        added.setLastModified(later);
        _content.setLastModified(later);
        DistributionService.GetFoliosResponse changed = _service.getFolios(list.lastModified, null);
        assertEquals(200, changed.responseCode);
        assertEquals(3, byId(changed).size());
    }

    @Test
    public void aTicketTheServerNoLongerKnowsIsReportedExpired() throws Exception {
        assertTrue(_clients.entitlementService.authenticate("reader@example.com", "secret", "test"));
        // A restarted server has forgotten every token it gave.
        StandInServer.stop();
        StandInServer.start(_port, _content, _accounts);

        DistributionService.GetFoliosResponse response = _service.getFolios(null, null);
        assertTrue(response.ticketIsExpired);
        assertNull(response.descriptors);
    }

    @Test
    public void noServerGivesNoResponse() {
        StandInServer.stop();
        assertNull(_service.getFolios(null, null));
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

    private static Map<String, FolioDescriptor> byId(DistributionService.GetFoliosResponse response) {
        Map<String, FolioDescriptor> map = new HashMap<String, FolioDescriptor>();
        for (FolioDescriptor descriptor : response.descriptors) {
            map.put(descriptor.id, descriptor);
        }
        return map;
    }
}
