/*
 * Runs a continuous camera barcode scan whose handling depends on the shared scan mode and on
 * whether package scanning has begun. In non-retail mode, codes containing qr.ringo.eco are
 * collected by their last path segment and posted together, with Basic credentials, when the user
 * taps send. In retail mode, the scanned code is itself requested as a URL, and a 200 status with
 * a positive allowance switches the screen into package scanning. During package scanning, users
 * whose role is RETAIL have each code looked up at the product endpoint with a bearer token, while
 * other roles just accumulate the raw codes. The sending flag and the progress dialog gate the
 * scan callback, so no new code is handled while a request or its cool-down is pending.
 */
package ringo.pizza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomScannerActivity extends Activity {
    final static String TAG = "RINGO";
    private CaptureManager capture;
    @BindView(R.id.zxing_barcode_scanner)
    DecoratedBarcodeView barcodeScannerView;
    @BindView(R.id.zxing_viewfinder_view)
    ViewfinderView viewfinderView;
    @BindView(R.id.layout_done)
    RelativeLayout frameDone;
    @BindView(R.id.image_res)
    ImageView imageRes;
    @BindView(R.id.image_done)
    ImageView imageDone;
    @BindView(R.id.text_res)
    TextView tvRes;
    @BindView(R.id.text_scanned_quantity)
    TextView tvScanedQuantity;
    @BindView(R.id.text_sendres)
    TextView tvSendRes;
    @BindView(R.id.layout_sendres)
    RelativeLayout layoutRes;
    @BindView(R.id.layout_package)  //scan products
    LinearLayout layoutPackage;
    @BindView(R.id.text_quantity)
    TextView tvQuantity;
    @BindView(R.id.layout_retail)
    LinearLayout layoutRetail;
    @BindView(R.id.layout_business)
    LinearLayout layoutBusiness;
    @BindView(R.id.layout_credit)
    LinearLayout layoutCredit;
    @BindView(R.id.text_credit_amount)
    TextView tvCredit;

    /**
     * Code that granted access in retail mode; the callback ignores further reads of it, so
     * keeping the user's code in view after acceptance does not feed it into package scanning.
     */
    String userQR = "";
    /**
     * Codes collected for sending: last path segments in the business flow, full scanned text in
     * non-retail package scanning; repeats are rejected before adding.
     */
    ArrayList<String> qrcodes = new ArrayList<String>();
    MediaPlayer mplayer = null;
    protected AppShared appShared = null;

    /**
     * True from the start of a request until its response handler or cool-down clears it; while
     * set, the scan callback drops every result.
     */
    boolean sending = false;
    /**
     * Set once a user lookup succeeds; from then on every accepted scan goes to addPackageCode
     * instead of the mode-based routing.
     */
    boolean scanPackage = false;
    int test_ind = 0;
    ProgressDialog myDialog;
    /**
     * Created by the first request of any kind and shared by all later ones; stopped in onDestroy.
     */
    RequestQueue requestQueue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent carrying exit=true closes the activity before any view or camera setup
        // happens.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_custom_scanner);
        ButterKnife.bind(this);
        appShared = (AppShared) getApplication();

        // The result overlay and package panel start hidden; RETAIL scan mode shows the retail
        // panel, any other mode shows the business panel.
        frameDone.setVisibility(View.GONE);
        tvQuantity.setText("0");
        barcodeScannerView.setTorchOff();
        layoutPackage.setVisibility(View.GONE);
        if (appShared.scanType == AppShared.ScanType.RETAIL) {
            layoutRetail.setVisibility(View.VISIBLE);
            layoutBusiness.setVisibility(View.GONE);
        } else {
            layoutRetail.setVisibility(View.GONE);
            layoutBusiness.setVisibility(View.VISIBLE);
        }
        try {
            // CaptureManager ties the camera to this activity's lifecycle; any exception during
            // this setup is only printed.
            capture = new CaptureManager(this, barcodeScannerView);
            capture.initializeFromIntent(getIntent(), savedInstanceState);
            capture.setShowMissingCameraPermissionDialog(false);

            // Results keep arriving while the camera sees a code, so the checks below discard
            // reads while a request is pending, a dialog is open, or the code equals the accepted
            // user code.
            barcodeScannerView.decodeContinuous(new BarcodeCallback() {
                @Override
                public void barcodeResult(BarcodeResult result) {
                    if (sending) return;
                    if (myDialog != null) return;
                    String qr = result.getText();
                    if (qr.equals(userQR)) return;
                    Log.e("RG", "Scanned: " + qr);
                    // Package scanning takes priority over the scan mode, so once a retail user is
                    // accepted, codes are no longer sent to sendUserApi.
                    if (scanPackage) addPackageCode(qr);
                    else if (appShared.scanType == AppShared.ScanType.RETAIL) {
                        sendUserApi(qr);

                    } else {
                        // While the done or exists overlay is showing (two seconds), business
                        // scans are ignored, which throttles repeated reads of one code; only text
                        // containing qr.ringo.eco is accepted.
                        if (frameDone.getVisibility() == View.GONE) {
                            if (qr.contains("qr.ringo.eco")) addCode(qr);
                        }
                    }
                }
            });
            changeMaskColor(null);
            changeLaserVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both may be null: capture if setup threw, requestQueue if no request was ever made.
        if (capture != null) capture.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key; only keys it does not handle fall
        // through to the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public void changeMaskColor(View view) {
        // Alpha 100 out of 255 leaves the grey mask partly see-through over the camera image.
        int color = Color.argb(100, 116, 116, 116);
        viewfinderView.setMaskColor(color);
    }

    public void changeLaserVisibility(boolean visible) {
        viewfinderView.setLaserVisibility(visible);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void sendClick(View view) {
        // An empty list is refused with a two-second message instead of posting a request with no
        // codes.
        if (qrcodes.size() == 0) {
            Utils.showMsg(getResources().getString(R.string.no_codes), 2000, this);
            return;
        }
        sendCodes();
    }

    public void backClick(View view) {
        finish();
    }

    public void addCode(String qr) {
        try {
            // Keeps only the text after the last slash; for example a/b/XYZ yields XYZ, and text
            // with no slash is kept whole because lastIndexOf returns -1, so the substring starts
            // at 0.
            int lastind = qr.lastIndexOf("/");
            String code = qr.substring(lastind + 1);
            // A trailing slash leaves an empty code, which is dropped without feedback.
            if (code.length() == 0) return;
            if (qrcodes.size() > 0) {
                // A repeat of an already collected code shows the warning overlay and is not added
                // again.
                if (qrcodes.indexOf(code) != -1) {  //exists in codes
                    showFrameExist();
                    return;
                }
            }
            Log.d(TAG, "added - " + code);
            // The success overlay is shown before adding; the count label then reflects the new
            // list size.
            showFrameDone();
            qrcodes.add(code);
            tvQuantity.setText(Integer.toString(qrcodes.size()));
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showMsg(getResources().getString(R.string.somerr), 2000, this);
        }
    }

    private void sendCodes() {
        // Setting sending and showing the dialog before queuing keeps the scan callback blocked
        // for the whole exchange.
        sending = true;
        myDialog = CustomProgress.prgDialog(this);
        myDialog.show();

        int method = Request.Method.POST;
        String reqUrl = getResources().getString(R.string.codesURL);
        //process server responce
        Response.Listener<String> respListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                closeDialog();
                boolean res = false;
                // Success needs a JSON body whose statusCode reads 200; a null body or a parse
                // failure leaves res false and falls to errorSend.
                if (responseString != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseString);
                        String strRes = Utils.getJsonParamValue(jsonResponse, "statusCode");
                        res = strRes.equals("200");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                layoutRes.setVisibility(View.VISIBLE);
                if (res) {
                    imageRes.setImageResource(R.drawable.done);
                    tvSendRes.setText(getResources().getString(R.string.sendok));
                    // After success sending is never cleared; the activity closes three seconds
                    // later, so no further scans are processed meanwhile.
                    Handler mHandler = new Handler(getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                } else {
                    errorSend();
                }
            }
        };

        //process sending error
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorSend();
            }
        };
        StringRequest sr = new StringRequest(method, reqUrl, respListener, errListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these when building the form body: fields qrcode[0], qrcode[1]
                // and so on in list order, plus machine_id[0] carrying the shared user_id.
                Map<String, String> params = new HashMap<String, String>();
                for (int i = 0; i < qrcodes.size(); i++) {
                    params.put("qrcode[" + i + "]", qrcodes.get(i));
                }
                params.put("machine_id[0]", appShared.user_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // HTTP Basic authorization from user_name:user_pass; NO_WRAP keeps line breaks out
                // of the header value.
                String auth = "Basic "
                        + Base64.encodeToString(
                        String.format("%s:%s", appShared.user_name, appShared.user_pass).getBytes(),
                        Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);
    }

    /**
     * Shows the warning result and dismisses the dialog; sending stays true for three more
     * seconds, so scanning resumes only when the message is hidden.
     */
    void errorSend() {
        layoutRes.setVisibility(View.VISIBLE);
        imageRes.setImageResource(R.drawable.warn);
        closeDialog();
        tvSendRes.setText(getResources().getString(R.string.errsend));
        //enable sending again
        Handler mHandler = new Handler(getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sending = false;
                layoutRes.setVisibility(View.GONE);
            }
        }, 3000);
    }

    //|play notify
    void playSound(boolean right) {
        // The previous player is stopped and released before a new one is made, so at most one
        // MediaPlayer is held; if create returns null or throws, no sound plays.
        if (mplayer != null) {
            if (mplayer.isPlaying()) {
                mplayer.stop();
            }
            mplayer.release();
        }
        mplayer = null;
        try {
            if (right) mplayer = MediaPlayer.create(this, R.raw.beep);
            else mplayer = MediaPlayer.create(this, R.raw.wrong);
        } catch (Exception ex) {
        }

        if (mplayer != null) mplayer.start();
    }

    public void retailBackClick(View view) {
        finish();
    }

    public void onBackPressed() {
        finish();   //back pressed
    }

    //|send to users api, try to get responce
    void sendUserApi(String scanedCode) {
        // The scanned text itself is used as the request URL, sent with no extra headers; the
        // reply's data field holds a nested JSON object.
        Log.d(TAG, "sending users API code-" + scanedCode);
        sending = true;
        myDialog = CustomProgress.prgDialog(this);
        myDialog.show();
        int method = Request.Method.GET;
        //process server responce
        Response.Listener<String> respListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                closeDialog();
                // sending is cleared as soon as the reply arrives, unlike the other request paths,
                // so the next read is handled immediately.
                sending = false;
                boolean res = false;
                if (responseString != null) {
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String statusCode = Utils.getJsonParamValue(response, "statusCode");
                        String data = Utils.getJsonParamValue(response, "data");
                        response = new JSONObject(data);
                        // The three allowance values are written to shared state before the check,
                        // so they change even when access is refused.
                        appShared.allowed = Utils.MStrToInt(Utils.getJsonParamValue(response, "allowed"));
                        appShared.package_amount = Utils.MStrToInt(Utils.getJsonParamValue(response, "packages_amount"));
                        appShared.trusted_amount = Utils.MStrToFloat(Utils.getJsonParamValue(response, "trusted_amount"));
                        // Access needs statusCode 200 and allowed above zero; for example status
                        // 200 with allowed 0 shows the not-allowed message and stays in user
                        // scanning.
                        res = (statusCode.equals("200") && appShared.allowed > 0);
                        if (res) {
                            userQR = scanedCode;
                            runPackageScan();
                        } else {
                            Utils.showMsg(getResources().getString(R.string.notallowed), 2000, CustomScannerActivity.this);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Utils.showMsg(getResources().getString(R.string.somerr), 2000, CustomScannerActivity.this);
                    }
                }
            }
        };

        //process sending error
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorUsersApi();
            }
        };
        StringRequest sr = new StringRequest(method, scanedCode, respListener, errListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);
    }

    void errorUsersApi() {
        // A network failure only dismisses the dialog and unblocks scanning; no message is shown.
        closeDialog();
        sending = false;
    }

    //|code already scanned: warn
    void showFrameExist() {
        // Returns while the overlay is already up, so a code held in view does not replay the
        // warning sound on every read.
        if (frameDone.getVisibility() == View.VISIBLE) return;
        playSound(false);
        tvRes.setBackgroundColor(Color.parseColor("#fdcd00"));
        tvRes.setText(getResources().getString(R.string.alreadyexists));
        imageDone.setImageResource(R.drawable.warn);
        frameDone.setVisibility(View.VISIBLE);
        Handler mHandler = new Handler(getMainLooper());
        // The overlay hides after two seconds; the business-mode callback accepts new codes only
        // once it is gone.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameDone.setVisibility(View.GONE);
            }
        }, 2000);
    }

    //|indicate code ok
    void showFrameDone() {
        // Unlike showFrameExist there is no visibility check here, so each call replays the sound
        // and posts another two-second hide.
        playSound(true);
        tvRes.setText(getResources().getString(R.string.scanok));
        tvRes.setBackgroundColor(Color.parseColor("#7dd117"));
        frameDone.setVisibility(View.VISIBLE);
        imageDone.setImageResource(R.drawable.done);

        Handler mHandler = new Handler(getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameDone.setVisibility(View.GONE);
            }
        }, 2000);
    }

    //|user allowed: init & scan packages
    void runPackageScan() {
        // Entering package mode clears both the code list and the shared product list, so a newly
        // accepted user starts from empty totals.
        scanPackage = true;
        test_ind = 0;
        qrcodes.clear();
        appShared.scannedProducts.clear();

        tvScanedQuantity.setText("0");

        layoutRetail.setVisibility(View.GONE);
        layoutPackage.setVisibility(View.VISIBLE);
        layoutRetail.setVisibility(View.GONE);
        // The credit panel appears only in RETAIL scan mode and shows trusted_amount with a euro
        // sign, for example 12.5 becomes 12.5€.
        layoutCredit.setVisibility(appShared.scanType == AppShared.ScanType.RETAIL ? View.VISIBLE : View.GONE);
        tvCredit.setText(Float.toString(appShared.trusted_amount) + "€");
        // Confirms the accepted user code with the success sound and overlay.
        showFrameDone();
    }

    //|add package code
    void addPackageCode(String qr) {
        Log.e(TAG, "package-" + qr);
        // Branches on the user's role, not the scan mode: a RETAIL role looks up the code's last
        // path segment as a product, other roles collect the raw text.
        if (appShared.userType == AppShared.ScanType.RETAIL) {
            int lastind = qr.lastIndexOf("/");
            String code = qr.substring(lastind + 1);
            if (code.length() == 0) return;
            getProduct(code);
        } else { //just add codes to send
            // Repeats are dropped silently here, without the warning overlay that addCode shows.
            if (qrcodes.contains(qr)) return;
            showFrameDone();
            qrcodes.add(qr);
            tvScanedQuantity.setText(Integer.toString(qrcodes.size()));
        }
    }

    //|finish scanning
    public void finishClick(View view) {
        // Checks scannedProducts, which only the product lookup fills, before opening the list of
        // scanned products.
        if (appShared.scannedProducts.size() == 0) {
            Utils.showMsg(getResources().getString(R.string.no_codes), 2000, this);
            return;
        }
        Intent intent = new Intent(this, ScannedProductsActivity.class);
        startActivity(intent);
    }

    public void cancelClick(View view) {
        finish();
    }

    //|product already scanned
    boolean productExists(Product p) {
        // Products are matched by their numeric server id, so two entries with the same id count
        // as one even if their epc differs.
        for (Product t_p : appShared.scannedProducts) {
            if (t_p.id == p.id) return true;
        }
        return false;
    }

    //|get product from server
    private void getProduct(String epc) {
        // sending stays true until delayScan clears it one second after the reply or error is
        // handled.
        sending = true;
        myDialog = CustomProgress.prgDialog(this);
        // The progress text is replaced only when the dialog's layout contains that view.
        TextView tvPrgInfo = myDialog.findViewById(R.id.text_progress);
        if (tvPrgInfo != null) {
            tvPrgInfo.setText(getResources().getString(R.string.getproductinfo));
        }
        myDialog.show();

        int method = Request.Method.GET;
        // The URL is baseURL, productAPI and the code joined with no separator added here, so the
        // resource strings must supply any slashes.
        String reqUrl = getResources().getString(R.string.baseURL) +
                getResources().getString(R.string.productAPI) + epc;
        Log.d(TAG, "get product epc=" + epc);

        //process server responce
        Response.Listener<String> respListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                Log.d(TAG, "get product epc response=" + responseString);
                parseProduct(responseString);
            }
        };
        //process receiving error
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "err=" + error.toString());
                closeDialog();
                delayScan();
                Utils.showMsg(getResources().getString(R.string.errproducts), 2000, CustomScannerActivity.this);
            }
        };

        StringRequest sr = new StringRequest(method, reqUrl, respListener, errListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The shared login token is sent as a Bearer credential.
                String auth = "Bearer " + appShared.token;
                headers.put("Authorization", auth);
                return headers;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);
    }

    //|close myDialog
    void closeDialog() {
        // Clearing myDialog matters because the scan callback treats any non-null dialog as busy.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        myDialog = null;
    }

    void parseProduct(String text) {
        try {
            JSONObject jso = new JSONObject(text);
            String strRes = Utils.getJsonParamValue(jso, "statusCode");
            // Only a 200 status is processed; any other status ends without a message. data is
            // parsed as a JSON array and only its first element becomes a product.
            if (strRes.equals("200")) {
                JSONArray ja = new JSONArray(Utils.getJsonParamValue(jso, "data"));
                if (ja.length() > 0) {
                    Product prod = new Product();
                    jso = ja.getJSONObject(0);
                    prod.id = Utils.MStrToInt(Utils.getJsonParamValue(jso, "id"));
                    prod.epc = Utils.getJsonParamValue(jso, "epc");
                    prod.type_name = Utils.getJsonParamValue(jso, "type_name");
                    prod.price = Utils.MStrToFloat(Utils.getJsonParamValue(jso, "price"));
                    // A product already in the list triggers a message instead of the success
                    // overlay, and the count stays unchanged.
                    if (!productExists(prod)) {
                        appShared.scannedProducts.add(prod);
                        showFrameDone();
                        tvScanedQuantity.setText(Integer.toString(appShared.scannedProducts.size()));
                    } else
                        Utils.showMsg(getResources().getString(R.string.alreadyexists), 2000, this);
                } else {
                    Utils.showMsg(getResources().getString(R.string.noproduct), 2000, this);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Closing the dialog and scheduling delayScan happen after the try block, so scanning
        // resumes even when parsing throws.
        closeDialog();
        delayScan();
    }

    void delayScan() {
        // The one-second wait before clearing sending keeps the same tag, still in view, from
        // being looked up again right after a reply.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                sending = false;

            }
        }, 1000);
    }

}
