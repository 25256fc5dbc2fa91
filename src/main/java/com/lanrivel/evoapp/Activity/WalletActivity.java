/*
 * Shows the signed-in customer's wallet balance and starts top-ups. onCreate reads the customer id
 * and token from the "mysharedLog" preferences and fires two independent POSTs, one for the wallet
 * and one for customer details. Their parsers fill the amount field, read by the balance dialog,
 * and the name, email and mobile fields, read by the top-up dialog. A top-up hands the entered
 * amount and those details to PayUMoneyActivity and closes this screen. When the screen opens with
 * payment extras, a successful result is recorded through addPaymentDetails, whose success reloads
 * the balance; a lost connection on either lookup opens a dialog that re-sends both.
 */
package com.lanrivel.evoapp.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanrivel.evoapp.PayUClasses.AppPreference;
import com.lanrivel.evoapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {

    public static final String TAG = "WalletActivity : ";
    private ImageView imgBack;
    private TextView textWalletPrice;
    private LinearLayout linearEvoWallet, linearPayuMoney;
    ProgressDialog progressDialog;
    /**
     * amount holds the balance text from the last parsed wallet response and is what walletDetail
     * shows; tokenKey and customerId come from preferences in onCreate and are reused by the retry
     * dialog.
     */
    String amount, walletId, createdDate, updateDate, tokenKey, customerId;
    /**
     * Set only by getCustomerResponseDetail when its status is "1"; addPayment passes name, email
     * and mobile on, so they stay null if that response has not arrived or did not succeed.
     */
    String name, email, mobile, image;
    private AppPreference mAppPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);


        imgBack = findViewById(R.id.walletBack);
        mAppPreference = new AppPreference();
        textWalletPrice = findViewById(R.id.textWalletPrice);
        linearEvoWallet = findViewById(R.id.linearEvoWallet);
        linearPayuMoney = findViewById(R.id.linearPayuMoney);

        // Missing keys default to an empty string, and the requests below are still sent with
        // those empty values.
        SharedPreferences sharedPreferences = getSharedPreferences("mysharedLog", MODE_PRIVATE);
        customerId = sharedPreferences.getString("ID", "");
        tokenKey = sharedPreferences.getString("TOKEN", "");

        getWallet(customerId, tokenKey);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        linearEvoWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletDetail();
            }
        });

        linearPayuMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPayment();
            }
        });

        // Captured once at creation and sent as payment_date; the pattern gives a two-digit day,
        // the month abbreviation in the device's default locale and a four-digit year, joined by
        // hyphens.
        Date datetime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        final String dateTime = sdf.format(datetime);

        // Runs alongside getWallet; neither response depends on the other, so they may arrive in
        // either order.
        getCustomerDetails(customerId, tokenKey);

        Bundle extras = getIntent().getExtras();
        // a screen recreated (rotated) from saved state has reported this payment already
        if (extras != null && savedInstanceState == null) {

            // getBoolean returns false when the key is absent, so extras without "status" are
            // treated as a failed payment.
            boolean status = extras.getBoolean("status");

            String transactionId = extras.getString("transaction_id");

            // Forwarded as String.valueOf of the double, so an amount of 500 is sent as "500.0"; a
            // missing key gives 0.0.
            double amount = extras.getDouble("amount");

            if (status) {
                // Records the payment with booking id "0" and the fixed codes "3", "2" and "1" for
                // payment type, payment purpose and status, following the parameter order of
                // addPaymentDetails.
                addPaymentDetails(tokenKey, customerId, "0", transactionId, dateTime, "3", "2", String.valueOf(amount), "1");
            } else if (!status) {
                Toast.makeText(WalletActivity.this, "Payment Failure", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Posts {"customer_id":"<id>"} with the shared header set and passes the raw reply to
     * getResponseDetail; any exception while building or queuing the request is swallowed.
     */
    public void getWallet(final String customer_id, final String token) {

        String url = "https://api.example/masterpanel/api/api/get_wallet";

        try {

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    getResponseDetail(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley's NoConnectionError is a subclass of NetworkError, so it must be
                    // tested first or the retry dialog would never open; server and other network
                    // errors leave the screen unchanged.
                    if (error instanceof NoConnectionError) {
                        refereshInternet();

                    } else if (error instanceof ServerError) {

                    } else if (error instanceof NetworkError) {


                    }
                }
            }) {

                // Because getBody is overridden, the empty map from getParams is never encoded;
                // this JSON string is the whole request body.
                @Override
                public byte[] getBody() throws AuthFailureError {
                    String body = "{" +
                            "\"customer_id\":\"" + customer_id + "\"" +
                            "}";
                    return body.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-ID", customer_id);
                    headers.put("User-Agent", token);

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            // Thirty-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A new queue is created on every call rather than shared between requests.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(request);
        } catch (Exception e) {

        }
    }

    /**
     * Status "0" means no wallet entry and shows a zero balance; any other status expects a
     * non-empty wallet_data array and reads only its first element.
     */
    public void getResponseDetail(String response) {
        try {
            JSONObject jsonObjectWallet = new JSONObject(response);

            String status = jsonObjectWallet.getString("status");
            if (status.equals("0")) {
                textWalletPrice.setText("₹0");
                amount = "0";
            } else {

                JSONArray jsonArray = jsonObjectWallet.getJSONArray("wallet_data");

                // An empty array throws JSONException here; it is caught below, leaving amount and
                // the balance text as they were.
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                walletId = jsonObject.getString("id");
                amount = jsonObject.getString("amount");
                createdDate = jsonObject.getString("created_at");
                updateDate = jsonObject.getString("updated_at");

                textWalletPrice.setText("₹" + amount);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the amount field as plain text without the rupee sign; the dialog is not cancellable,
     * so only the close text dismisses it.
     */
    public void walletDetail() {


        final Dialog dialog = new Dialog(WalletActivity.this);
        dialog.setContentView(R.layout.wallet_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView textCloseBalance = dialog.findViewById(R.id.textCloseBalaceDialog);
        TextView textBalance = dialog.findViewById(R.id.textWalletBalance);

        textBalance.setText(amount);


        textCloseBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Top-up dialog: checks the typed amount, then starts PayUMoneyActivity with the customer
     * details and isFromOrder set to true.
     */
    public void addPayment() {


        final Dialog dialog = new Dialog(WalletActivity.this);
        dialog.setContentView(R.layout.add_wallet_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        final EditText editAmount = dialog.findViewById(R.id.editAmount);
        TextView textPayNow = dialog.findViewById(R.id.textPayNow);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        textPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String amount = editAmount.getText().toString();

                // Only an empty field or a lone "." is rejected before Double.parseDouble; for
                // example "250" passes and is sent as the double 250.0.
                if (amount.equals("") || amount.equals(".")) {
                    Toast.makeText(WalletActivity.this, "Enter Amount", Toast.LENGTH_SHORT).show();
                } else {

                    dialog.dismiss();
                    Intent intent = new Intent(WalletActivity.this, PayUMoneyActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("email", email);
                    intent.putExtra("amount", Double.parseDouble(amount));
                    intent.putExtra("phone", mobile);
                    intent.putExtra("isFromOrder", true);
                    startActivity(intent);
                    // This instance is finished, so back navigation from the payment screen does
                    // not return to it.
                    finish();


                }

            }
        });

        dialog.show();
    }

    /**
     * Reports a completed payment; all nine values are sent as quoted JSON strings together with
     * an empty coupon_id. The progress dialog is kept in a field so both listeners can dismiss it.
     * Any successful HTTP reply triggers a balance reload whatever its content, while a failed one
     * shows the transaction id so the payment can still be traced.
     */
    public void addPaymentDetails(final String tokenKey, final String customerId, final String bookingId, final String transactionId, final String paymentDate, final String paymentType, final String paymentPurpose, final String amount, final String status) {

        progressDialog = new ProgressDialog(WalletActivity.this, R.style.DialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        String url = "https://api.example/masterpanel/api/api/add_payment";

        try {

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();

                    // Reload so the balance text reflects the payment just added.
                    getWallet(customerId, tokenKey);


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(WalletActivity.this, "Payment not added to wallet. Transaction ID: " + transactionId, Toast.LENGTH_LONG).show();
                }
            }) {


                @Override
                public byte[] getBody() throws AuthFailureError {
                    String body = "{" +
                            "\"customer_id\":\"" + customerId + "\"," +
                            "\"booking_id\":\"" + bookingId + "\"," +
                            "\"transaction_id\":\"" + transactionId + "\"," +
                            "\"payment_date\":\"" + paymentDate + "\"," +
                            "\"payment_type\":\"" + paymentType + "\"," +
                            "\"payment_purpose\":\"" + paymentPurpose + "\"," +
                            "\"amount\":\"" + amount + "\"," +
                            "\"status\":\"" + status + "\"," +
                            "\"coupon_id\":\"" + "" + "\"" +
                            "}";

                    return body.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-ID", customerId);
                    headers.put("User-Agent", tokenKey);

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(request);
        } catch (Exception e) {

        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run after super.attachBaseContext, because getBaseContext only returns the context
        // once that call has stored it.
        MultiDex.install(getBaseContext());
    }

    /**
     * Same request shape as getWallet but sent to customer_details; unlike getWallet, a server
     * error here shows a toast.
     */
    public void getCustomerDetails(final String customer_id, final String token) {

        String url = "https://api.example/masterpanel/api/api/customer_details";

        try {

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    getCustomerResponseDetail(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        refereshInternet();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(WalletActivity.this, "" + "Server Error", Toast.LENGTH_SHORT).show();

                    } else if (error instanceof NetworkError) {


                    }
                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    String body = "{" +
                            "\"customer_id\":\"" + customer_id + "\"" +
                            "}";
                    return body.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-ID", customer_id);
                    headers.put("User-Agent", token);

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(request);
        } catch (Exception e) {

        }
    }

    /**
     * Only status "1" fills the customer fields; any other status, or a missing key, leaves them
     * as they were.
     */
    public void getCustomerResponseDetail(String response) {
        try {
            JSONObject customerObject = new JSONObject(response);

            String status = customerObject.getString("status");
            if (status.equals("1")) {

                name = customerObject.getString("username");
                email = customerObject.getString("email");
                mobile = customerObject.getString("mobile");
                // replace removes every "+91" occurrence, so a number stored as "+91" followed by
                // ten digits becomes just the ten digits.
                mobile = mobile.replace("+91", "");
                image = customerObject.getString("image");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each NoConnectionError from getWallet or getCustomerDetails opens its own copy of this
     * dialog, and each retry re-sends both requests with the preference values loaded in onCreate.
     */
    private void refereshInternet() {

        final Dialog dialog = new Dialog(WalletActivity.this);
        dialog.setContentView(R.layout.internet_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The internet_dialog layout reuses the textPayNow id for its try-again control.
        TextView textTryAgain = dialog.findViewById(R.id.textPayNow);


        textTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWallet(customerId, tokenKey);
                getCustomerDetails(customerId, tokenKey);

                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
