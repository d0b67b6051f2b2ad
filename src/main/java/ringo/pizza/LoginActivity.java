/*
 * Signs a user in against a remote API and starts the main screen. When a user_id is already
 * stored, the form is skipped: a progress dialog shows for 1700 ms and then MainActivity opens.
 * Otherwise loginClick checks both fields, sendLogin posts them and reads a token from the reply,
 * and getProfile calls the profile endpoint with that token as a bearer header. Only after both
 * calls succeed are the user's id, name, password, token and type saved and the dashboard started.
 * Both requests share one Volley queue, created on first use and stopped in onDestroy.
 */
package ringo.pizza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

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

public class LoginActivity extends AppCompatActivity {
    static final String TAG = "RINGO.login";

    @BindView(R.id.edit_username)
    EditText etName;
    @BindView(R.id.edit_password)
    EditText etPass;

    ProgressDialog myDialog;
    AppPreferences prefs = null;
    RequestQueue requestQueue = null;
    private long lastBackPressTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity's final back press restarts this activity with CLEAR_TOP and this extra.
        // Finishing here, before any layout is set, closes the app instead of showing the form.
        if(getIntent().getBooleanExtra("exit", false)){
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        prefs =new AppPreferences(getApplicationContext());
        String user_id = prefs.getString("user_id", "");

        // A non-empty user_id is the only test for a saved session, and MainActivity's logoutClick
        // removes it.
        if(user_id.length()>0)
        {
            myDialog = CustomProgress.prgDialog(LoginActivity.this);
            myDialog.show();
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    myDialog.dismiss();
                    runDashboard();
                }
            }, 1700);
        }
    }

    /**
     * This activity is not finished, so it stays below MainActivity and shows again when
     * MainActivity finishes.
     */
    void runDashboard() {
        Intent intentNew = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intentNew);
    }
    private void sendLogin() {

        myDialog = CustomProgress.prgDialog(LoginActivity.this);
        myDialog.show();

        final String FLAG_LOGIN = getResources().getString(R.string.loginAPI);

        // The reply must be JSON with a data object. An empty token there is treated as rejected
        // credentials, while a parse failure or network error shows the generic login error.
        StringRequest postRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.baseURL) + FLAG_LOGIN,
                new Response.Listener < String > () {
                    @Override
                    public void onResponse(String response) {
                        myDialog.dismiss();
                        try {
                            JSONObject jobj = (new JSONObject(response)).getJSONObject("data");
                            String token = Utils.getJsonParamValue(jobj, "token");
                            if (token.length()==0) {
                                Utils.showMsg(getResources().getString(R.string.checklogin), 2000, LoginActivity.this);
                            }
                            else {
                                getProfile(token);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.showMsg(getResources().getString(R.string.errlogin), 2000, LoginActivity.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showMsg(getResources().getString(R.string.errlogin), 2000, LoginActivity.this);
                        myDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map < String, String > getParams() {
                // Volley encodes these entries as form fields in the POST body.
                Map < String, String > params = new HashMap < String, String > ();
                params.put("username", etName.getText().toString());
                params.put("password", etPass.getText().toString());
                return params;
            }
        };
        // The queue is created on first use and reused by getProfile, so onDestroy stops a single
        // queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(postRequest);
    }

    public void loginClick(View view) {

        // EditText.length() counts characters, so input made only of spaces passes this check.
        if(etName.length()==0 || etPass.length()==0)
            Utils.showMsg(getResources().getString(R.string.enternamepass), 2000, this);
        else
            sendLogin();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the fields here means that returning from MainActivity, for example after
        // logout, shows an empty form.
        etName.setText("");
        etPass.setText("");
    }

    @Override public void onBackPressed() {
        // Two presses within three seconds exit. Example: a first press at 10000 ms finds 0 <
        // 7000, shows the hint and stores 10000; a press at 12000 ms finds 10000 < 9000 false and
        // finishes.
        if(lastBackPressTime < System.currentTimeMillis() - 3000) {
            Utils.showMsg(getResources().getString(R.string.backmsg), 2000, this);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    void getProfile(final String token) {
        myDialog = CustomProgress.prgDialog(LoginActivity.this);
        myDialog.show();

        final String FLAG_PROFILE = getResources().getString(R.string.profileAPI);

        // The profile call is a GET with no body, and the token travels only in the Authorization
        // header built below.
        StringRequest postRequest = new StringRequest(Request.Method.GET, getResources().getString(R.string.baseURL) + FLAG_PROFILE,
                new Response.Listener < String > ()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "profile resp=" + response);
                        myDialog.dismiss();
                        try {
                            // The reply must hold a userData object; if that lookup fails, nothing
                            // is saved. The user_type value "3" makes MainActivity treat the user
                            // as RETAIL. All keys are written before runDashboard, so
                            // MainActivity's onCreate can read them.
                            JSONObject jobj = (new JSONObject(response)).getJSONObject("userData");
                            prefs.put("user_type", "3");
                            String user_id = Utils.getJsonParamValue(jobj, "id");
                            prefs.put("user_id", user_id);
                            prefs.put("user_name", etName.getText().toString());
                            prefs.put("user_pass", etPass.getText().toString());
                            prefs.put("token", token);
                            runDashboard();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.showMsg(getResources().getString(R.string.errlogin), 2000, LoginActivity.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed profile request only logs and dismisses the dialog, and the
                        // user sees no message.
                        Log.e(TAG, "err=" + error.toString());
                        myDialog.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map < String, String > params = new HashMap < String, String > ();
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // after the screen is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }
}
