package ringo.pizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ringo.pizza.TestSupport.await;
import static ringo.pizza.TestSupport.shows;
import static ringo.pizza.TestSupport.signIn;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import backend.Backend;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    Backend backend;
    AppPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(Backend.PORT, Backend.DATA);
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void emptyFieldAsksForNameAndPassword() {
        LoginActivity login = signIn("anna", "");
        assertTrue(shows(login, R.string.enternamepass));
    }

    @Test
    public void signInSavesTheUserAndOpensHome() throws Exception {
        LoginActivity login = signIn("anna", "pizza123");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("7", prefs.getString("user_id"));
        assertEquals("3", prefs.getString("user_type"));
        assertEquals("anna", prefs.getString("user_name"));
        assertEquals("pizza123", prefs.getString("user_pass"));
        assertFalse(prefs.getString("token").isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = signIn("anna", "wrong");
        await(() -> shows(login, R.string.checklogin));
        assertEquals("", prefs.getString("user_id", ""));
    }

    @Test
    public void serverDownFailsTheSignIn() throws Exception {
        backend.stop();
        LoginActivity login = signIn("anna", "pizza123");
        await(() -> shows(login, R.string.errlogin));
    }

    @Test
    public void savedUserOpensHomeWithoutSigningIn() {
        prefs.put("user_id", "7");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
