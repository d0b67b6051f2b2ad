package ringo.pizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ringo.pizza.TestSupport.await;
import static ringo.pizza.TestSupport.shows;
import static ringo.pizza.TestSupport.signIn;
import static ringo.pizza.TestSupport.tap;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

import backend.Backend;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    static final String CUSTOMER = "http://127.0.0.1:18089/api/customers/";
    static final String PRODUCT = "https://qr.ringo.eco/p/";
    Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(Backend.PORT, Backend.DATA);
        for (int sound : new int[] {R.raw.beep, R.raw.wrong}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ringo.pizza/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Opens the scanner from the home screen, as the Scan button does. */
    CustomScannerActivity openScanner(MainActivity home, int typeButton, int scanButton) {
        tap(home, typeButton);
        tap(home, scanButton);
        Intent scan = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(CustomScannerActivity.class, scan).setup().get();
    }

    /** Signs in as a retail user through LoginActivity and opens the customer scan. */
    CustomScannerActivity openRetailScanner() throws Exception {
        LoginActivity login = signIn("anna", "pizza123");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        return openScanner(home, R.string.retail, R.string.scan_user);
    }

    /** Hands decoded text to the scanner as the camera's decoder thread does. */
    static void scan(CustomScannerActivity scanner, String text) throws Exception {
        Field field = BarcodeView.class.getDeclaredField("resultCallback");
        field.setAccessible(true);
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        ((Handler.Callback) field.get(scanner.barcodeScannerView.getBarcodeView()))
                .handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scans a product and waits until the scanner takes codes again. */
    static void scanProduct(CustomScannerActivity scanner, String code) throws Exception {
        scan(scanner, PRODUCT + code);
        await(() -> scanner.myDialog == null);
        idle(1000);
    }

    @Test
    public void businessCodesAreCountedAndSent() throws Exception {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.put("user_type", "2");
        prefs.put("user_id", "7");
        prefs.put("user_name", "anna");
        prefs.put("user_pass", "wrong");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomScannerActivity scanner = openScanner(home, R.string.business, R.string.scan_qr);
        assertEquals(View.VISIBLE, scanner.layoutBusiness.getVisibility());

        tap(scanner, R.string.send);
        assertTrue(shows(scanner, R.string.no_codes));

        scan(scanner, "https://qr.ringo.eco/A1");
        assertTrue(shows(scanner, R.string.scanok));
        assertTrue(shadowOf(scanner.mplayer).isReallyPlaying());
        scan(scanner, "https://example.com/B2");
        idle(2000);
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://ringo.pizza/" + R.raw.wrong),
                new IOException("cannot prepare"));
        scan(scanner, "https://qr.ringo.eco/A1");
        assertTrue(shows(scanner, R.string.alreadyexists));
        idle(2000);
        scan(scanner, "https://qr.ringo.eco/A2");
        assertEquals("2", scanner.tvQuantity.getText().toString());

        tap(scanner, R.string.send);
        await(() -> shows(scanner, R.string.errsend));
        idle(3000);
        assertFalse(scanner.sending);

        scanner.appShared.user_pass = "pizza123";
        tap(scanner, R.string.send);
        await(() -> shows(scanner, R.string.sendok));
        assertEquals(Map.of("qrcode[0]", "A1", "qrcode[1]", "A2", "machine_id[0]", "7"), backend.codes.get(0));
        idle(3000);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void retailCustomerMustBeAllowed() throws Exception {
        CustomScannerActivity scanner = openRetailScanner();
        assertEquals(View.VISIBLE, scanner.layoutRetail.getVisibility());

        scan(scanner, CUSTOMER + "101");
        await(() -> shows(scanner, R.string.notallowed));
        assertEquals(View.GONE, scanner.layoutPackage.getVisibility());

        scan(scanner, CUSTOMER + "100");
        await(() -> scanner.layoutPackage.getVisibility() == View.VISIBLE);
        assertEquals("10.0€", scanner.tvCredit.getText().toString());
        assertEquals(View.VISIBLE, scanner.layoutCredit.getVisibility());
    }

    @Test
    public void retailProductsAreFetchedAndListed() throws Exception {
        CustomScannerActivity scanner = openRetailScanner();
        scan(scanner, CUSTOMER + "100");
        await(() -> scanner.layoutPackage.getVisibility() == View.VISIBLE);
        tap(scanner, R.string.finish);
        assertTrue(shows(scanner, R.string.no_codes));

        scanProduct(scanner, "E1001");
        scanProduct(scanner, "E1001");
        assertTrue(shows(scanner, R.string.alreadyexists));
        scanProduct(scanner, "X999");
        assertTrue(shows(scanner, R.string.noproduct));
        assertEquals("1", scanner.tvScanedQuantity.getText().toString());
        assertEquals("Pizza box", scanner.appShared.scannedProducts.get(0).type_name);

        backend.stop();
        scanProduct(scanner, "E1002");
        assertTrue(shows(scanner, R.string.errproducts));

        tap(scanner, R.string.finish);
        assertEquals(ScannedProductsActivity.class.getName(),
                shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultsSplitTheCreditAndPostTheDeposit() throws Exception {
        CustomScannerActivity scanner = openRetailScanner();
        scan(scanner, CUSTOMER + "100");
        await(() -> scanner.layoutPackage.getVisibility() == View.VISIBLE);
        for (String code : new String[] {"E1001", "E1002", "E1003"}) scanProduct(scanner, code);
        tap(scanner, R.string.finish);
        ScannedProductsActivity results = Robolectric.buildActivity(ScannedProductsActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();

        assertEquals("3", results.tvQuantity.getText().toString());
        assertEquals(results.getString(R.string.depositfree) + " : 9.00€", results.tvDeposit.getText().toString());
        assertEquals(results.getString(R.string.topay) + " : 5.00€", results.tvToPay.getText().toString());
        assertEquals(results.getString(R.string.remainlevel) + " : 1.00€", results.tvRemain.getText().toString());
        int[] images = {R.drawable.pok, R.drawable.pno, R.drawable.pok};
        for (int i = 0; i < images.length; i++) {
            View row = results.rvProducts.getLayoutManager().findViewByPosition(i);
            assertEquals(images[i], shadowOf(((ImageView) row.findViewById(R.id.image_valid)).getDrawable()).getCreatedFromResId());
        }

        String token = results.appShared.token;
        results.appShared.token = "expired";
        tap(results, R.string.confirm);
        await(() -> shows(results, R.string.errsend));
        results.appShared.token = token;
        tap(results, R.string.confirm);
        await(() -> results.layoutSendDone.getVisibility() == View.VISIBLE);
        assertEquals(Map.of("qrcodes[0]", "E1001", "qrcodes[2]", "E1003", "status", "out", "deposit_status", "active",
                "deposit_amount", "0", "user_id", "7"), backend.deposits.get(0));

        idle(3000);
        assertTrue(scanner.appShared.scannedProducts.isEmpty());
        Intent leave = shadowOf(results).getNextStartedActivity();
        assertTrue(leave.getBooleanExtra("exit", false));
        ActivityController<CustomScannerActivity> exit = Robolectric.buildActivity(CustomScannerActivity.class, leave).create();
        assertTrue(exit.get().isFinishing());
        exit.destroy();

        backend.stop();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", Backend.PORT), 0);
        proxy.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("<html>Bad gateway</html>".getBytes());
            ex.close();
        });
        proxy.start();
        try {
            tap(results, R.string.confirm);
            await(() -> results.myDialog == null && shows(results, R.string.errsend));
        } finally {
            proxy.stop(0);
        }
    }
}
