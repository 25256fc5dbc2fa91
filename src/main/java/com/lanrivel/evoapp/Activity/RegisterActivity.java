/*
 * Creates a customer account for the mobile number saved in the login preferences. First name,
 * last name and email are required and the referral code is optional; they are posted as JSON
 * together with the device's Firebase token. On status 200, the returned id and token and a login
 * status go into the preferences file that HomeActivity reads, and Home replaces this screen. Any
 * other status shows the server's msg, network errors show the text from RequestUtils, and the
 * progress dialog is closed in every case.
 */
package com.lanrivel.evoapp.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrivel.evoapp.Bean.HttpUrlPath;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.RequestUtils;
import com.lanrivel.evoapp.Util.Shared;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Registers a mobile number the server does not know yet, then opens Home logged in. */
public class RegisterActivity extends AppCompatActivity {
    private EditText edtRegFirstName, edtRegLastName, edtRegEmail, edtRegReferral;
    private Button btnRegister;
    /**
     * Holds a second login flag, set to true alongside the "LOGIN_STATUS" preference on success.
     */
    private Shared sharelog;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        sharelog = new Shared(getApplicationContext());
        // Created once and reused: each request shows the same dialog and dismisses it.
        progressDialog = new ProgressDialog(RegisterActivity.this, R.style.DialogTheme);
        edtRegFirstName = findViewById(R.id.edtRegFirstName);
        edtRegLastName = findViewById(R.id.edtRegLastName);
        edtRegEmail = findViewById(R.id.edtRegEmail);
        edtRegReferral = findViewById(R.id.edtRegReferral);
        btnRegister = findViewById(R.id.btnRegister);
        // Read once when the screen is created; an empty string is sent if no number was saved.
        final String mobile = getSharedPreferences(MobileActivity.sharedLog, Context.MODE_PRIVATE).getString("MOBILE_NO", "");

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstName = edtRegFirstName.getText().toString().trim();
                String lastName = edtRegLastName.getText().toString().trim();
                String email = edtRegEmail.getText().toString().trim();
                String referral = edtRegReferral.getText().toString().trim();
                // Checks run in form order and stop at the first empty field, so only one toast
                // shows at a time.
                if (firstName.equals("")) {
                    Toast.makeText(RegisterActivity.this, "Enter First Name", Toast.LENGTH_SHORT).show();
                } else if (lastName.equals("")) {
                    Toast.makeText(RegisterActivity.this, "Enter Last Name", Toast.LENGTH_SHORT).show();
                } else if (email.equals("")) {
                    Toast.makeText(RegisterActivity.this, "Enter Email", Toast.LENGTH_SHORT).show();
                } else {
                    register(firstName, lastName, email, mobile, referral);
                }
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the registration and handles the result
     * asynchronously. The dialog blocks a second tap until a response or error arrives.
     */
    public void register(final String firstName, final String lastName, final String email, final String mobile, final String referral) {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUrlPath.costomer_register_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a parse error cannot leave the dialog on
                        // screen.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt accepts both 200 and "200"; a non-numeric status throws and
                            // ends in the catch.
                            if (jsonObject.getInt("status") == 200) {
                                // Written to the same file HomeActivity reads for the customer id
                                // and token, so these keys must match there.
                                SharedPreferences.Editor preferenceEditor = getSharedPreferences(MobileActivity.sharedLog, Context.MODE_PRIVATE).edit();
                                preferenceEditor.putString("LOGIN_STATUS", "200");
                                preferenceEditor.putString("ID", jsonObject.getString("id"));
                                preferenceEditor.putString("TOKEN", jsonObject.getString("token"));
                                // commit completes the write before HomeActivity starts and reads
                                // ID and TOKEN.
                                preferenceEditor.commit();
                                sharelog.writeLoginStatus(true);
                                startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
                                // Finishing removes this screen, so back from Home does not return
                                // to registration.
                                finish();
                            } else {
                                Toast.makeText(RegisterActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A 200 response lacking id or token throws before anything is
                            // committed, and the user stays here with no message.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Toast.makeText(RegisterActivity.this, RequestUtils.errorMessage(volleyError), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Builds the JSON body by hand, passing each value through JSONObject.quote, e.g.
                // first name Ann gives "first_name":"Ann". The Firebase token is read each time
                // the body is built.
                String body = "{\"first_name\":" + JSONObject.quote(firstName)
                        + ",\"last_name\":" + JSONObject.quote(lastName)
                        + ",\"email\":" + JSONObject.quote(email)
                        + ",\"mobile\":" + JSONObject.quote(mobile)
                        + ",\"referral_code\":" + JSONObject.quote(referral)
                        + ",\"phone_id\":" + JSONObject.quote(FirebaseInstanceId.getInstance().getToken()) + "}";
                // getBytes uses the default charset, which is UTF-8 on Android.
                return body.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                // The same fixed headers go with every registration request; Content-Type declares
                // the body as JSON.
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Key", "YOUR_AUTH_KEY");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff; a retried
        // POST sends the same body again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Creates a new queue for each registration attempt.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
