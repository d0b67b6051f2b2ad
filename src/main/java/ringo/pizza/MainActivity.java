/*
 * Lets the signed-in user choose a scan mode and launches the QR scanner. onCreate loads the saved
 * user type and session values from AppPreferences into the shared application object, with ADMIN
 * as the default type. showTypeButtons then shows only the mode buttons that type allows. Choosing
 * a mode stores it in appShared.scanType and replaces the mode buttons with one scan button, which
 * opens CustomScannerActivity for QR codes only. Back first undoes the mode choice; after that,
 * two quick presses exit.
 */
package ringo.pizza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;

import net.grandcentrix.tray.AppPreferences;

public class MainActivity extends AppCompatActivity {
    static final String TAG = "RINGO.main";

    @BindView(R.id.button_business)
    Button btBusiness;
    @BindView(R.id.button_retail)
    Button btRetail;
    @BindView(R.id.button_scan)
    Button btScan;

    AppPreferences prefs = null;
    protected AppShared appShared = null;
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exit extra is handled as in LoginActivity, so an intent carrying it closes this
        // screen at once.
        if(getIntent().getBooleanExtra("exit", false)){
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        prefs =new AppPreferences(getApplicationContext());

        appShared = ((AppShared) this.getApplication());
        // ADMIN stays the default if any read below throws, because the exception is swallowed; in
        // that case the fields after the failing read are not loaded.
        appShared.userType = AppShared.ScanType.ADMIN;
        try {
            String utype = prefs.getString("user_type");
            // check user type
            if(utype.equals("2"))
                appShared.userType = AppShared.ScanType.BUSINESS;
            else if(utype.equals("3"))
                appShared.userType = AppShared.ScanType.RETAIL;

            appShared.last_product_id = prefs.getLong("last_product_id", 0);
            appShared.user_id = prefs.getString("user_id", "");
            appShared.user_name = prefs.getString("user_name", "");
            appShared.user_pass = prefs.getString("user_pass", "");
            appShared.token = prefs.getString("token", "");
        }
        catch (Exception ex) {
        }
        showTypeButtons();
    }
    public void logoutClick(View view) {
        // Removing user_id stops LoginActivity from forwarding here automatically, and finishing
        // returns to it with its fields cleared.
        prefs.remove("user_id");
        finish();
    }
    public void scanBusinessClick(View view) {
        appShared.scanType = AppShared.ScanType.BUSINESS;
        btRetail.setVisibility(View.GONE);
        btBusiness.setVisibility(View.GONE);
        btScan.setText(getResources().getString(R.string.scan_qr));
        btScan.setVisibility(View.VISIBLE);
    }
    public void scanRetailClick(View view) {
        appShared.scanType = AppShared.ScanType.RETAIL;
        btRetail.setVisibility(View.GONE);
        btBusiness.setVisibility(View.GONE);
        btScan.setText(getResources().getString(R.string.scan_user));
        btScan.setVisibility(View.VISIBLE);
    }

    public void scanClick(View view) {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setCaptureActivity(CustomScannerActivity.class);
        intentIntegrator.initiateScan();
    }
    @Override public void onBackPressed() {
        // While a mode is chosen, back returns to the mode buttons instead of counting toward
        // exit.
        if(btScan.getVisibility() == View.VISIBLE)
            showTypeButtons();
        else if(lastBackPressTime < System.currentTimeMillis() - 3000) {
            Utils.showMsg(getResources().getString(R.string.backmsg), 2000, this);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // A second press within three seconds restarts LoginActivity with CLEAR_TOP and the
            // exit extra. That removes this screen from above it, and LoginActivity then finishes
            // too.
            Intent intentNew = new Intent(this, LoginActivity.class);
            intentNew.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentNew.putExtra("exit", true);
            startActivity(intentNew);
        }
    }
    void showTypeButtons() {
        btScan.setVisibility(View.GONE);
        // ADMIN sees both buttons, RETAIL sees only the retail button, and BUSINESS sees only the
        // business button.
        btRetail.setVisibility((appShared.userType == AppShared.ScanType.ADMIN ||
                appShared.userType == AppShared.ScanType.RETAIL)?View.VISIBLE:View.GONE);
        btBusiness.setVisibility((appShared.userType == AppShared.ScanType.ADMIN ||
                appShared.userType == AppShared.ScanType.BUSINESS)?View.VISIBLE:View.GONE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
