/*
 * Shows the signed-in customer's parcel bookings as a single-column list. onCreate reads the
 * customer id and token from the "mysharedLog" preferences and passes them to getParcel. getParcel
 * shows a loading dialog and queues a Volley POST with the id in a JSON body and the id and token
 * in headers. A successful reply goes to getParcelResponse, which parses it into ParcelBean items
 * and attaches a new ParcelAdapter to the RecyclerView. A server error shows a short toast, and
 * both callbacks close the loading dialog first.
 */
package com.lanrivel.evoapp.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lanrivel.evoapp.Adapter.ParcelAdapter;
import com.lanrivel.evoapp.Bean.ParcelBean;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.ProgressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyParcelActivity extends AppCompatActivity {

    RecyclerView recycler;
    ImageView imgBack;
    ParcelAdapter parcelAdapter;
    /**
     * Holds the bean built last by the parsing loop; each iteration replaces it with a fresh
     * instance before adding it to the list.
     */
    ParcelBean parcelBean;
    /**
     * Rebuilt from scratch on every response, so the adapter only ever receives the items of the
     * latest reply.
     */
    ArrayList<ParcelBean> parcelBeansList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_parcel);
        imgBack = findViewById(R.id.imgBack);
        recycler = findViewById(R.id.recycler);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both values fall back to an empty string when nothing has been stored, and getParcel is
        // still called with them in that case.
        SharedPreferences preferences = getSharedPreferences("mysharedLog", MODE_PRIVATE);
        String customer_id = preferences.getString("ID", "");
        String token_key = preferences.getString("TOKEN", "");

        // The request starts from onCreate, so each new instance of this screen fetches the list
        // again.
        getParcel(customer_id, token_key);
    }

    public void getParcel(final String customerId, final String tokenKey) {
        // The dialog is shown before the request is queued; both the success and the error
        // callback cancel it, so it closes either way.
        ProgressUtils.showLoadingDialog(MyParcelActivity.this);
        try {
            StringRequest myRequest = new StringRequest(
                    Request.Method.POST,
                    "https://api.example/masterpanel/api/api/get_parcel_booking_list",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProgressUtils.cancelLoading();
                            // Volley delivers listener callbacks on the main thread, which lets
                            // the parsing step set the RecyclerView's adapter directly.
                            getParcelResponse(response);
                        }
                    }
                    ,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressUtils.cancelLoading();
                            String errMsg = error.getMessage();
                            String errMessage = "";

                            // Only ServerError produces a visible message; no-connection, network
                            // and other errors just close the loading dialog.
                            if (error instanceof NoConnectionError) {
                            } else if (error instanceof ServerError) {
                                errMessage += "Server Error";
                                Toast.makeText(MyParcelActivity.this, errMessage, Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NetworkError) {
                            } else {
                            }
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The body is a one-key JSON object such as {"customer_id":"42"}, turned into
                    // bytes with the platform's default charset.
                    Map<String, String> body = new HashMap<String, String>();
                    body.put("customer_id", customerId);
                    String reqBody = new JSONObject(body).toString();

                    return reqBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    // User-ID carries the customer id and User-Agent carries the stored token,
                    // next to the fixed client and key headers.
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

            // Each attempt waits up to 30000 ms; the number of retries and the growth of the
            // timeout between them come from Volley's defaults.
            myRequest.setRetryPolicy(new DefaultRetryPolicy(

                    30000,

                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Each call creates its own queue and adds this single request to it.
            RequestQueue requestQueue = Volley.newRequestQueue(MyParcelActivity.this);

            requestQueue.add(myRequest);
        } catch (Exception e) {
        }
    }

    private void getParcelResponse(String response) {
        // The list is replaced before parsing, so a reply that fails to parse leaves an empty or
        // partial list in the field while the adapter set earlier stays attached.
        parcelBeansList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString turns a JSON number into text, so both {"status":"1"} and {"status":1}
            // pass. Any other value skips the loop and no adapter is attached.
            if (jsonObject.getString("status").equals("1")) {
                JSONArray jsonArray = jsonObject.getJSONArray("parcel_booking");
                // Every field is read with getString, which throws JSONException when a key is
                // missing. One bad item then skips the adapter setup, so none of the already
                // parsed items are shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject parcelObject = jsonArray.getJSONObject(i);
                    String parcel_booking_id = parcelObject.getString("parcel_booking_id");
                    String customer_id = parcelObject.getString("customer_id");
                    String from = parcelObject.getString("from");
                    String to = parcelObject.getString("to");
                    String from_latitude = parcelObject.getString("from_latitude");
                    String from_longitude = parcelObject.getString("from_longitude");
                    String to_latitude = parcelObject.getString("to_latitude");
                    String to_longitude = parcelObject.getString("to_longitude");
                    String to_person_name = parcelObject.getString("to_person_name");
                    String to_person_contact = parcelObject.getString("to_person_contact");
                    String parcel_type = parcelObject.getString("parcel_type");
                    String amount = parcelObject.getString("amount");
                    String status = parcelObject.getString("status");
                    String booking_date = parcelObject.getString("booking_date");

                    parcelBean = new ParcelBean();
                    parcelBean.setParcel_booking_id(parcel_booking_id);
                    parcelBean.setCustomer_id(customer_id);
                    parcelBean.setFrom(from);
                    parcelBean.setTo(to);
                    parcelBean.setFrom_latitude(from_latitude);
                    parcelBean.setFrom_longitude(from_longitude);
                    parcelBean.setTo_latitude(to_latitude);
                    parcelBean.setTo_longitude(to_longitude);
                    parcelBean.setTo_person_name(to_person_name);
                    parcelBean.setTo_person_contact(to_person_contact);
                    parcelBean.setParcel_type(parcel_type);
                    parcelBean.setAmount(amount);
                    parcelBean.setStatus(status);
                    parcelBean.setBooking_date(booking_date);
                    parcelBeansList.add(parcelBean);
                }
                // A span count of 1 makes the grid behave as a vertical single-column list.
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(MyParcelActivity.this, 1);
                layoutManager.setAutoMeasureEnabled(true);
                recycler.setLayoutManager(layoutManager);
                // A new adapter is created per response instead of updating an existing one.
                parcelAdapter = new ParcelAdapter(MyParcelActivity.this, parcelBeansList);
                recycler.setAdapter(parcelAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
