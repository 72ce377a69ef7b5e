package com.adobe.dps.contentviewer.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adobe.dps.contentviewer.configuration.StandInClients;
import com.adobe.dps.contentviewer.signal.Signal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
public class EntitlementServiceTest {

    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    private EntitlementService _service;
    private final List<Boolean> _changes = new ArrayList<Boolean>();
    private final Signal.Handler<Boolean> _handler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean authenticated) {
            _changes.add(authenticated);
        }
    };

    @Before
    public void setUp() throws Exception {
        File accounts = _tmp.newFile("accounts.txt");
        Files.write(accounts.toPath(), "# readers\nreader@example.com:secret\n".getBytes(StandardCharsets.UTF_8));
        int port = StandInServer.start(0, _tmp.newFolder("content"), accounts);
        _service = new StandInClients("http://localhost:" + port).entitlementService;
        _service.getAuthenticationChangedSignal().add(_handler);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void anAccountFromTheFileSignsInAndOut() throws Exception {
        assertTrue(_service.authenticate("reader@example.com", "secret", "test"));
        assertTrue(_service.isAuthenticated());
        assertEquals("reader@example.com", _service.getUserName());
        // Signed in, the user still has no entitlements: the stand-in grants nothing.
        assertTrue(_service.getEntitlements().isEmpty());

        _service.logout();
        assertFalse(_service.isAuthenticated());
        assertNull(_service.getToken());
        assertEquals(2, _changes.size());
        assertFalse(_changes.get(1));
    }

    @Test
    public void aWrongPasswordOrUnknownAccountIsRefused() throws Exception {
        assertFalse(_service.authenticate("reader@example.com", "wrong", "test"));
        assertFalse(_service.authenticate("stranger@example.com", "secret", "test"));
        assertFalse(_service.isAuthenticated());
        assertTrue(_changes.isEmpty());
    }
}
