/*
 * Shows the customer's referral code, referral count and earned amount, fetched from a refer-count
 * endpoint using the customer id stored in preferences. Two buttons share the code: one sends a
 * plain-text send intent pinned to a single chat app package, the other opens an sms: view intent.
 * The referralcode field is filled only when the response arrives, and both share messages are
 * built from it at click time.
 */
package com.lanrivel.evoapp.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanrivel.evoapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralActivitty extends AppCompatActivity {

    ImageView imgBack;
    TextView btnShareWhatapp, btnShareSms, tvReferral,tvCash,tv_no_of_referral;
    /**
     * Set by either status branch of the response; both share buttons read it when tapped.
     */
    String referralcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_activitty);

        imgBack = findViewById(R.id.imgBack);
        tvReferral = findViewById(R.id.tvReferral);
        tv_no_of_referral = findViewById(R.id.tv_no_of_referral);
        tvCash = findViewById(R.id.tvCash);

        btnShareWhatapp = findViewById(R.id.btnShareWhatapp);
        btnShareSms = findViewById(R.id.btnShareSms);

        btnShareWhatapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String whatsAppMessage = "Hello I've got EVO Rewards for you. Use code ' "+referralcode+" ' to claim your rewards. \n" +
                        "Download the EVO Scooter rental app now! https://play.google.com/store/apps/details?id=com.lanrivel.evoapp";
                // setPackage pins the intent to one app, so an ActivityNotFoundException is thrown
                // when that app is absent instead of a chooser being shown.
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                String waId = "com.whatsapp";
                whatsappIntent.setPackage(waId);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);

                try {
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Whatsap not installed", Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnShareSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String smsMsg = "Hello I've got EVO Rewards for you. Use code ' "+referralcode+" ' to claim your rewards. \n" +
                        "Download the EVO Scooter rental app now! https://play.google.com/store/apps/details?id=com.lanrivel.evoapp";
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                // An sms: URI with no number opens a messaging app with an empty recipient, and
                // sms_body pre-fills the text.
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.putExtra("sms_body", smsMsg);
                try {
                    startActivity(smsIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "SMS app not installed", Toast.LENGTH_SHORT).show();
                }


            }
        });

        final SharedPreferences sharedPreferencesAddress = this.getSharedPreferences("mysharedLog", this.MODE_PRIVATE);
        // An empty default is used when no ID has been stored; the request is sent anyway.
        String customerId = sharedPreferencesAddress.getString("ID", "");

        getReferCode(customerId);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a non-cancelable dialog that the success and error listeners both dismiss, then posts
     * the customer id and fills the three views from the reply.
     */
    public void getReferCode(final String customer_id) {
        final ProgressDialog pd = new ProgressDialog(this, R.style.DialogTheme);
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.show();

        try {
            String url = "https://rentals.example/masterpanel/api/api/refer_count";
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    pd.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseStatus = jsonObject.getString("status");
                        // Status "1" carries a refer_count object with count, amount and code. Any
                        // other status carries only a top-level referral_code, and the count and
                        // amount views keep their layout text.
                        if(responseStatus.equals("1")){
                            JSONObject jsobRefCount = jsonObject.getJSONObject("refer_count");
                            String totalNoRefer = jsobRefCount.getString("total_no_refer");
                            String totalAmount = jsobRefCount.getString("total_amount");
                            referralcode = jsobRefCount.getString("referral_code");

                            tvReferral.setText(referralcode);
                            tv_no_of_referral.setText(totalNoRefer);
                            tvCash.setText(totalAmount);
                        } else {
                            referralcode = jsonObject.getString("referral_code");
                            tvReferral.setText(referralcode);
                        }
                    } catch (JSONException e) {
                        // A missing key stops filling at that point; the views set before it keep
                        // their new values.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    // Shows the VolleyError's string form, which includes its class name.
                    Toast.makeText(ReferralActivitty.this, "" + error, Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    String body = "{"
                            + "\"customer_id\":" + "\"" + customer_id + "\""
                            + "}";
                    return body.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    // Unlike the profile requests, no Content-Type header is added here.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };

            // 30000 ms initial timeout, with Volley's default retry count and backoff multiplier.
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Each call builds its own request queue.
            RequestQueue rQueue = Volley.newRequestQueue(this);
            rQueue.add(sr);
        } catch (Exception e) {
        }
    }
}
