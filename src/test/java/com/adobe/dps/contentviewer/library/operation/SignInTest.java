package com.adobe.dps.contentviewer.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.entitlement.exceptions.EntitlementException;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Signing in from the library: LibraryModel.signIn starts a SignIn that asks the authentication
 * provider, which accepts only its one account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInTest {

    private final SignalFactory _signalFactory = new SignalFactory();
    private final BackgroundExecutor _executor = new BackgroundExecutor();
    private LibraryModel _model;

    /** Accepts "reader"/"secret" only, as the direct sign-in server does with its accounts file. */
    private final AuthenticationProvider _provider = new AuthenticationProvider() {
        private final SignalFactory.SignalImpl<Boolean> _changed = _signalFactory.createSignal();
        private volatile boolean _authenticated = false;

        public boolean authenticate(String userName, String password, String requestPoint) {
            _authenticated = "reader".equals(userName) && "secret".equals(password);
            _changed.dispatch(_authenticated);
            return _authenticated;
        }

        public boolean isAuthenticated() {
            return _authenticated;
        }

        public Signal<Boolean> getAuthenticationChangedSignal() {
            return _changed;
        }

        public void logout() {
            _authenticated = false;
        }
    };

    @Before
    public void setUp() throws Exception {
        _model = new LibraryModel(_signalFactory, _provider);
        final OperationManager operationManager = new OperationManager(_executor);
        // Builds the SignIn as the application graph would: fields injected, then postConstruct.
        OperationFactory factory = new OperationFactory() {
            @Override
            public SignIn createSignIn(String id, String username, String password, String pagetype) {
                SignIn in = new SignIn(username, password, pagetype);
                in.setId(id);
                in._authenticationProvider = _provider;
                in._libraryModel = _model;
                in._executor = _executor;
                in._operationManager = operationManager;
                in._signalFactory = _signalFactory;
                in.postConstruct();
                return in;
            }
        };
        set(_model, "_operationFactory", factory);
        set(_model, "_executor", _executor);
    }

    @Test
    public void acceptedAccountSignsInAndFreesTheModel() throws Exception {
        SignIn signIn = _model.signIn("reader", "secret");
        assertNotNull(signIn);
        awaitRemoval(signIn);

        assertEquals(OperationState.COMPLETED, signIn.getState());
        assertTrue(_model.isSignedIn());
        assertEquals(null, _model.getCurrentStateChangingOperation());
    }

    @Test
    public void refusedAccountFailsWithInvalidCredentials() throws Exception {
        SignIn signIn = _model.signIn("reader", "wrong");
        assertNotNull(signIn);
        awaitRemoval(signIn);

        assertEquals(OperationState.FAILED, signIn.getState());
        assertTrue(signIn.getThrowable() instanceof EntitlementException);
        assertEquals(ViewerExceptionCode.INVALID_CREDENTIALS, ((EntitlementException) signIn.getThrowable()).getErrorCode());
        assertFalse(_model.isSignedIn());
        assertEquals(null, _model.getCurrentStateChangingOperation());
    }

    /** Waits until the operation is done and has left the model. */
    private void awaitRemoval(Operation<Void> op) throws InterruptedException {
        for (int i = 0; i < 200 && (!op.isDone() || _model.getCurrentStateChangingOperation() != null); i++) {
            Thread.sleep(50);
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
