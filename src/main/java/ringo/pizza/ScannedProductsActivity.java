/*
 * Shows the result of a scan session and posts it to the server. In onCreate the shared list of
 * scanned products is split into those covered by the user's trusted amount and those left to pay,
 * and the totals and list are shown. The product list, trusted amount, user id and token all come
 * from the application object. The isValid flags set in onCreate decide which codes sendResults
 * posts. A reply with statusCode 200 shows a done banner and, after three seconds, returns to the
 * scanner screen; any other reply shows an error message.
 */
package ringo.pizza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONObject;

public class ScannedProductsActivity extends AppCompatActivity {

    @BindView(R.id.text_res_quantity)
    TextView        tvQuantity;
    @BindView(R.id.text_trust)
    TextView        tvTrust;
    @BindView(R.id.text_deposit)
    TextView        tvDeposit;
    @BindView(R.id.text_remain)
    TextView        tvRemain;
    @BindView(R.id.text_topay)
    TextView        tvToPay;
    @BindView(R.id.rv_products)
    RecyclerView    rvProducts;
    @BindView(R.id.layout_send_done)
    RelativeLayout layoutSendDone;
    ProductsAdapter productsAdapter;
    static final String TAG = "RINGO.products";
    ProgressDialog myDialog;
    RequestQueue requestQueue = null;

    AppPreferences prefs = null;
    protected AppShared appShared = null;
    LinearLayoutManager layoutProductManager = null;
    /**
     * Running total of the prices covered by the trusted amount; it is filled only by the loop in
     * onCreate.
     */
    float deposit = 0.0f;

    public ScannedProductsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_result);
        ButterKnife.bind(this);
        prefs = new AppPreferences(getApplicationContext());
        appShared = (AppShared) getApplication();

        tvQuantity.setText(Integer.toString(appShared.scannedProducts.size()));

        // Products are taken greedily in list order. Each one that still fits within the remaining
        // trust is marked valid and counted as deposit, each one that doesn't is marked invalid
        // and added to the amount to pay, and later cheaper ones can still fit. Example: trust 10
        // with prices 6, 5, 3 gives 6 valid (rest 4), 5 to pay, 3 valid (rest 1), so deposit is 9
        // and to pay is 5.
        float rest_amount = appShared.trusted_amount;
        float topay = 0.0f;
        for (Product product : appShared.scannedProducts) {
            // A product costing exactly the remaining amount still fits, leaving zero.
            if (rest_amount - product.price >= 0) {
                product.isValid = true;
                rest_amount -= product.price;
                deposit += product.price;
                continue;
            } else
                product.isValid = false;
            topay += product.price;
        }
        Log.d(TAG, "rest amount=" + Float.toString(rest_amount));
        tvTrust.setText(getResources().getString(R.string.trustlevel) + " : " + String.format("%.2f", appShared.trusted_amount) + "\u20ac");
        tvToPay.setText(getResources().getString(R.string.topay) + " : " + String.format("%.2f", topay) + "\u20ac");
        tvDeposit.setText(getResources().getString(R.string.depositfree) + " : " + String.format("%.2f", deposit) + "\u20ac");
        tvRemain.setText(getResources().getString(R.string.remainlevel) + " : " + String.format("%.2f", rest_amount) + "\u20ac");

        layoutProductManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvProducts.setLayoutManager(layoutProductManager);
        // The adapter gets the same list, so it sees the isValid flags just set.
        productsAdapter = new ProductsAdapter(this, appShared.scannedProducts);
        rvProducts.setAdapter(productsAdapter);
    }

    public void cancelResClick(View v) {
        finish();
    }

    public void confirmClick(View v) {
        sendResults();
    }

    private void sendResults() {
        // The progress dialog opened here is closed by sendDone or errorSend, whichever the reply
        // leads to.
        myDialog = CustomProgress.prgDialog(this);
        myDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.baseURL) + getResources().getString(R.string.depositURL),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (result == null)
                            return;
                        try {
                            JSONObject obj = new JSONObject(result);
                            // getJsonParamValue returns an empty string when the key is missing,
                            // so a body without statusCode goes to errorSend.
                            String s = Utils.getJsonParamValue(obj, "statusCode");

                            if (s.equals("200")) {
                                sendDone();
                            } else {
                                errorSend();
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                            errorSend();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorSend();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                // Only valid products are sent, but each key keeps the product's position in the
                // full list, so indices can have gaps. For example, qrcodes[0] and qrcodes[2] are
                // sent when the middle product was left to pay.
                for (int i = 0; i < appShared.scannedProducts.size(); i++)
                    if (appShared.scannedProducts.get(i).isValid)
                        MyData.put("qrcodes[" + i + "]", appShared.scannedProducts.get(i).epc);
                MyData.put("status", "out");
                MyData.put("deposit_status", "active");
                MyData.put("deposit_amount", "0");
                MyData.put("user_id", appShared.user_id);
                return MyData;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + appShared.token);
                return params;
            }
        };
        // The queue is created on the first send and reused for later confirmations.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue means replies still pending are not delivered to this destroyed
        // screen.
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Dismisses the dialog only if one is open and drops the reference, so a second call does
     * nothing.
     */
    void closeDialog() {
        if (myDialog != null)
            myDialog.dismiss();
        myDialog = null;
    }

    void sendDone() {
        closeDialog();
        layoutSendDone.setVisibility(View.VISIBLE);
        // After 3000 ms the shared list is cleared and the scanner screen is brought back with
        // FLAG_ACTIVITY_CLEAR_TOP, removing the screens above it. The list is cleared only here,
        // so after an error the scanned products stay for another try.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                appShared.scannedProducts.clear();
                Intent intent = new Intent(ScannedProductsActivity.this, CustomScannerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("exit", true);
                startActivity(intent);
            }
        }, 3000);
    }

    void errorSend() {
        closeDialog();
        Utils.showMsg(getResources().getString(R.string.errsend), 3000, this);
    }
}
