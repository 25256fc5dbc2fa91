/*
 * Lists the customer's bookings and opens a detail screen when one is tapped. onCreate keeps the
 * stored id and token in fields and calls getMyBooking, which POSTs the customer id and hands the
 * reply to getBookingResponse. getBookingResponse parses a top-level JSON array into TripBean
 * items backing viewDataList and a TripAdapter. Tapping a row saves that booking's id and this
 * screen's name to the "holdId" preferences, also passes them as extras, and starts
 * MyTripDetailActivity. On a no-connection error, refereshInternet shows a dialog whose button
 * re-runs getMyBooking with the stored fields.
 */
package com.lanrivel.evoapp.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.lanrivel.evoapp.Adapter.TripAdapter;
import com.lanrivel.evoapp.Bean.RecyclerTouchListener;
import com.lanrivel.evoapp.Bean.TripBean;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.ProgressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTripActivity extends AppCompatActivity {
    private ImageView imgBack;
    private RecyclerView rv;
    /**
     * Kept as fields so the retry dialog can send the request again with the same values read in
     * onCreate.
     */
    String customerId, tokenKey;
    /**
     * The touch listener indexes this list by row position, so it has to be the same list the
     * adapter was built from. It stays null until the first reply is parsed.
     */
    ArrayList<TripBean> viewDataList;
    private TripAdapter tripAdapter;
    TripBean tripBean;
    /**
     * Static reference assigned the current instance in onCreate; a later instance of this screen
     * overwrites it.
     */
    public static Activity mytrip ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trip);
        mytrip = this;
        imgBack = findViewById(R.id.tripBack);
        rv = findViewById(R.id.recycler);

        SharedPreferences log = getSharedPreferences("mysharedLog", MODE_PRIVATE);
        customerId = log.getString("ID" , "");
        tokenKey = log.getString("TOKEN" , "");

        // Only queues the request; the list is filled later, when the reply arrives, after the
        // touch listener below is already attached.
        getMyBooking(customerId,tokenKey);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTripActivity.this.onBackPressed();
            }
        });

        //send booking list position wise
        rv.addOnItemTouchListener(new RecyclerTouchListener(MyTripActivity.this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows only exist once getBookingResponse has filled viewDataList, so position
                // here refers to an entry of that list.
                SharedPreferences sharedPreferences = getSharedPreferences("holdId", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("id", viewDataList.get(position).getId());
                editor.putString("base_activity", "MyTripActivity");
                // commit writes synchronously, so the id and origin name are stored before the
                // detail screen is started.
                editor.commit();

                // The same id and origin name are passed again as intent extras, so the detail
                // screen can read them from either source.
                Intent i = new Intent(MyTripActivity.this, MyTripDetailActivity.class);
                i.putExtra("base_activity", "MyTripActivity");
                i.putExtra("id", viewDataList.get(position).getId());
                startActivity(i);
            }
        }));
    }

    //get booking list
    public void getMyBooking(final String customerId, final String tokenKey) {
        // Both callbacks cancel this dialog before doing anything else.
        ProgressUtils.showLoadingDialog(MyTripActivity.this);
        try {
            StringRequest myRequest = new StringRequest(
                    Request.Method.POST,
                    "https://api.example/masterpanel/api/api/get_booking",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProgressUtils.cancelLoading();
                            getBookingResponse(response);
                        }
                    }
                    ,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressUtils.cancelLoading();
                            String errMsg = error.getMessage();
                            String errMessage = "";

                            // A missing connection opens the retry dialog, a server error shows a
                            // toast, and any other error only closes the loading dialog.
                            if (error instanceof NoConnectionError) {
                                refereshInternet();
                            } else if (error instanceof ServerError) {
                                errMessage += "Server Error";
                                Toast.makeText(MyTripActivity.this, errMessage, Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NetworkError) {
                            } else {
                            }
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The JSON body holds only the customer id, for example {"customer_id":"42"}.
                    Map<String, String> body = new HashMap<String, String>();
                    body.put("customer_id", customerId);
                    String reqBody = new JSONObject(body).toString();

                    return reqBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    // The token travels in the User-Agent header and the customer id in User-ID.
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
                    // Not used for the body, since getBody is overridden above.
                    return new HashMap<>();
                }
            };

            // Allows 30000 ms per attempt, with Volley's default retry count and backoff
            // multiplier.
            myRequest.setRetryPolicy(new DefaultRetryPolicy(

                    30000,

                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // A fresh queue is created on every call, including each retry from the dialog.
            RequestQueue requestQueue = Volley.newRequestQueue(MyTripActivity.this);

            requestQueue.add(myRequest);
        } catch (Exception e) {
        }
    }

    //response of booking list
    public void getBookingResponse(String response) {
        // A new list per reply, so a retry replaces the rows instead of appending to them.
        viewDataList = new ArrayList<TripBean>();
        try {
            // The reply must be a bare JSON array, not an object. For example, [{"id":"7",...}]
            // gives one row and [] attaches an empty adapter. Any other text throws JSONException
            // and leaves the screen unchanged.
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each of these keys must be present in every item; a missing one throws and skips
                // building the adapter for the whole reply.
                String id = jsonObject.getString("id");
                String booking_type = jsonObject.getString("booking_type");
                String per_km = jsonObject.getString("per_km");
                String per_minute = jsonObject.getString("per_minute");
                String base_price = jsonObject.getString("base_price");
                String net_amount = jsonObject.getString("net_amount");
                String free_km = jsonObject.getString("free_km");
                String start_date = jsonObject.getString("start_date");
                String end_date = jsonObject.getString("end_date");
                String start_time = jsonObject.getString("start_time");
                String end_time = jsonObject.getString("end_time");
                String second_helmet_charge = jsonObject.getString("second_helmet_charge");
                String status = jsonObject.getString("status");
                String firstname = jsonObject.getString("firstname");
                String lastname = jsonObject.getString("lastname");
                String location = jsonObject.getString("location");

                tripBean = new TripBean();
                tripBean.setId(id);
                tripBean.setBooking_type(booking_type);
                tripBean.setPer_km(per_km);
                tripBean.setPer_minut(per_minute);
                tripBean.setBase_price(net_amount);
                tripBean.setFree_km(free_km);
                tripBean.setStart_date(start_date);
                tripBean.setEnd_date(end_date);
                tripBean.setStart_time(start_time);
                tripBean.setEnd_time(end_time);
                tripBean.setSecond_helmet_charge(second_helmet_charge);
                tripBean.setStatus(status);
                tripBean.setFirst_name(firstname);
                tripBean.setLast_name(lastname);
                tripBean.setLocation(location);
                viewDataList.add(tripBean);

            }
            // Span count 1 gives a single vertical column; the adapter is rebuilt from the new
            // list each time.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(MyTripActivity.this, 1);
            layoutManager.setAutoMeasureEnabled(true);
            rv.setLayoutManager(layoutManager);
            tripAdapter = new TripAdapter(MyTripActivity.this, viewDataList);
            rv.setAdapter(tripAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //dailog for refresh check internet
    private void refereshInternet() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.internet_dialog);
        // Not cancelable, so back presses and outside touches do not close it; the button is the
        // only way to dismiss it.
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textPayNow = dialog.findViewById(R.id.textPayNow);
        textPayNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-queues the request with the fields stored in onCreate, then closes the
                // dialog; a further connection failure opens a new dialog.
                getMyBooking(customerId, tokenKey);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
