/*
 * Lists the coupons returned for the logged-in user. onCreate loads the user id and token from the
 * "mysharedLog" preferences and calls getCoupon. getCoupon shows a loading dialog, posts the
 * request and hands the reply text to getCouponResponse. That parser turns each array element into
 * a CouponBean and attaches a fresh CouponAdapret to the RecyclerView. A lost connection opens a
 * dialog whose retry calls getCoupon again.
 */
package com.lanrivel.evoapp.Activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lanrivel.evoapp.Adapter.CouponAdapret;
import com.lanrivel.evoapp.Bean.CouponBean;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.ProgressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class couponActivity extends AppCompatActivity {

    private ImageView imgBack;
    private RecyclerView recyclerCoupon;
    /**
     * Read once from preferences in onCreate; the retry dialog reuses them.
     */
    String userId, tocken;
    /**
     * Rebuilt from scratch on every parse; couponBean only holds the entry currently being built.
     */
    ArrayList<CouponBean> couponList;
    CouponBean couponBean;
    CouponAdapret couponAdapret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        imgBack = findViewById(R.id.couponBack);
        recyclerCoupon = findViewById(R.id.recyclerCoupon);

        SharedPreferences sharedPreferences = getSharedPreferences("mysharedLog", MODE_PRIVATE);
        userId = sharedPreferences.getString("ID", "");
        tocken = sharedPreferences.getString("TOKEN", "");

        getCoupon(userId, tocken);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Unlike the wallet requests, no body is overridden, so the POST carries only the headers with
     * an empty parameter map; the user id travels in the User-ID header.
     */
    public void getCoupon(final String userId, final String token) {
        ProgressUtils.showLoadingDialog(couponActivity.this);

        String url = "https://api.example/masterpanel/api/api/get_coupon";

        try {

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loading dialog is cancelled first in both the success and the error
                    // listener.
                    ProgressUtils.cancelLoading();
                    getCouponResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressUtils.cancelLoading();
                    // NoConnectionError is checked before NetworkError because it is a subclass of
                    // it.
                    if (error instanceof NoConnectionError) {
                        refereshInternet();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(couponActivity.this, "" + "Server Error", Toast.LENGTH_SHORT).show();

                    } else if (error instanceof NetworkError) {


                    }
                }
            }) {


                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Client-Service", "frontend-client");
                    headers.put("Auth-Key", "YOUR_AUTH_KEY");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-ID", userId);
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
     * Expects a top-level JSON array in which every element carries all eleven keys read below. A
     * non-array reply or a single missing key throws JSONException, which is caught after the
     * loop, so on that call the list built so far is dropped and no adapter is attached.
     */
    public void getCouponResponse(String response) {

        couponList = new ArrayList<>();

        try {
            JSONArray jsonArrayData = new JSONArray(response);

            for (int i = 0; i < jsonArrayData.length(); i++) {

                JSONObject jsonObjectCoupon = jsonArrayData.getJSONObject(i);
                String couponId = jsonObjectCoupon.getString("id");
                // This local shadows the userId field only inside the loop.
                String userId = jsonObjectCoupon.getString("user_id");
                String couponName = jsonObjectCoupon.getString("coupon_name");
                String couponCode = jsonObjectCoupon.getString("coupon_code");
                String discountType = jsonObjectCoupon.getString("discount_type");
                String discount = jsonObjectCoupon.getString("discount");
                String flatPrice = jsonObjectCoupon.getString("flat_price");
                String status = jsonObjectCoupon.getString("status");
                String createdAt = jsonObjectCoupon.getString("created_at");
                String updatedAt = jsonObjectCoupon.getString("updated_at");
                String bookingType = jsonObjectCoupon.getString("booking_type");

                couponBean = new CouponBean();
                couponBean.setCouponId(couponId);
                couponBean.setUserId(userId);
                couponBean.setCouponName(couponName);
                couponBean.setCouponCode(couponCode);
                couponBean.setDiscountType(discountType);
                couponBean.setDiscount(discount);
                couponBean.setFlatPrice(flatPrice);
                couponBean.setStatus(status);
                couponBean.setCreatedAt(createdAt);
                couponBean.setUpdatedAt(updatedAt);
                couponBean.setBookingType(bookingType);
                couponList.add(couponBean);

            }
            // A grid with one span lays the coupons out as a single column.
            RecyclerView.LayoutManager layoutManagerCategory = new GridLayoutManager(couponActivity.this, 1);
            layoutManagerCategory.setAutoMeasureEnabled(true);
            recyclerCoupon.setLayoutManager(layoutManagerCategory);
            // Creating a new adapter on each parse means a retry replaces the shown list instead
            // of appending to it.
            couponAdapret = new CouponAdapret(couponActivity.this, couponList);
            recyclerCoupon.setAdapter(couponAdapret);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opened on NoConnectionError; its try-again control, which uses the textPayNow id from
     * internet_dialog, re-sends getCoupon with the stored id and token and then closes the dialog.
     */
    private void refereshInternet() {

        final Dialog dialog = new Dialog(couponActivity.this);
        dialog.setContentView(R.layout.internet_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textTryAgain = dialog.findViewById(R.id.textPayNow);


        textTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCoupon(userId, tocken);

                dialog.dismiss();
            }
        });

        dialog.show();
    }


}
