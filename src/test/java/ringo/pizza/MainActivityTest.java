package ringo.pizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ringo.pizza.TestSupport.shows;
import static ringo.pizza.TestSupport.tap;

import android.content.Intent;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    AppPreferences prefs;

    @Before
    public void saveUser() {
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.put("user_type", "3");
        prefs.put("user_id", "7");
        prefs.put("user_name", "anna");
        prefs.put("token", "t0");
    }

    MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void userTypeDecidesTheScanTypes() {
        MainActivity retail = home();
        assertEquals("7", retail.appShared.user_id);
        assertEquals("t0", retail.appShared.token);
        assertTrue(shows(retail, R.string.retail));
        assertFalse(shows(retail, R.string.business));

        prefs.put("user_type", "2");
        MainActivity business = home();
        assertFalse(shows(business, R.string.retail));
        assertTrue(shows(business, R.string.business));

        prefs.remove("user_type");
        MainActivity admin = home();
        assertTrue(shows(admin, R.string.retail));
        assertTrue(shows(admin, R.string.business));
    }

    @Test
    public void typeButtonsShowScanAndBackReturns() {
        prefs.remove("user_type");
        MainActivity home = home();
        tap(home, R.string.business);
        assertEquals(AppShared.ScanType.BUSINESS, home.appShared.scanType);
        assertTrue(shows(home, R.string.scan_qr));
        assertFalse(shows(home, R.string.retail));

        home.onBackPressed();
        assertFalse(shows(home, R.string.scan_qr));
        tap(home, R.string.retail);
        assertEquals(AppShared.ScanType.RETAIL, home.appShared.scanType);
        assertTrue(shows(home, R.string.scan_user));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinThreeSecondsClosesTheApp() {
        MainActivity home = home();
        home.onBackPressed();
        assertTrue(shows(home, R.string.backmsg));
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(Robolectric.buildActivity(LoginActivity.class, exit).create().get().isFinishing());
    }

    @Test
    public void logoutForgetsTheUser() {
        MainActivity home = home();
        tap(home, R.string.logout);
        assertEquals("", prefs.getString("user_id", ""));
        assertTrue(home.isFinishing());
    }
}
