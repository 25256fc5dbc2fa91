/*
 * Shows one booking's fare breakdown and offers the actions that fit it: start a ride request,
 * pay, apply a coupon, cancel the booking or cancel the start request. onCreate calls
 * getCredential, which binds the views and reads the customer ID, token and booking ID from shared
 * preferences. It then sends a customer-details request and a booking-details request; a
 * successful booking parse chains a payment-status request, and that response decides which
 * buttons are visible. The parsed fields (bookingType, bookind_status, remaining_amount,
 * total_amt, the tax rates, couponId, name, email and mobile) are shared state that later
 * callbacks and click handlers read. Payment goes either through a wallet balance check and then
 * paymentByEvoCash, or through PayUMoneyActivity2, whose result onRestart reads back from
 * preferences and posts with addPaymentDetails. Every request is a Volley POST with a hand-built
 * JSON body, the same header set and a new RequestQueue.
 */
package com.lanrivel.evoapp.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.lanrivel.evoapp.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared between asynchronous Volley callbacks and click handlers. Values parsed
 * from one response are read later by other responses and by the buttons, so a handler that runs
 * before the matching response has arrived sees the field defaults: nulls, "0" or "".
 */
public class MyTripDetailActivity extends AppCompatActivity  {
    /**
     * Name of the preferences file opened into preferences. After a successful cancellation,
     * cancelBooking removes its "Booking_id" entry.
     */
    public static final String sharedBookingId = "sharedBookingId";
    /**
     * Name of the preferences file whose status, transaction_id and amount entries onRestart reads
     * to finish a PayUMoneyActivity2 payment, then removes.
     */
    public static final String sharedBookingCred = "sharedBookingCred";
    /**
     * Assigned in getCredential before the cancel button's listener is attached, so it is set by
     * the time any cancelBooking response uses it.
     */
    SharedPreferences preferences;
    public static final String TAG = "MyTripDetailActivity : ";
    private ImageView imgBack;
    /**
     * Price views are written through putPriceWithDecimal. textNetAmount is also the source of the
     * amount the pay button charges, so code that rewrites it changes what gets paid: checkCoupon
     * does, and so does the remaining-amount branch of getPaymentStatusResponse.
     */
    private TextView tvBookingId, tvStrDateTime, tvStrDate, tvEndDate, tvStrTime, tvEndTime
            ,tvTimeFare, tvKmFare, tvBasePrice, tvSecHelmet, textTotalKmFare, textTotalMinutFare
            , textSgst, textCgst, textNetAmount, textPerSgst, textPerCgst, textSubTotal, discountPrice
            ,textPaidAmount,textShowDiscount,lblDiscount;
    /**
     * Only getPaymentStatusResponse sets the visibility of these four buttons. Until that response
     * is handled they keep whatever the layout declares.
     */
    private Button btnStartRequestNow, btnStartPayNow, btnCancelBooking,btnCancelRequest;
    private TextView txtGetCoupon, txtApplyCoupon;
    /**
     * linearShowDiscount is set VISIBLE by getBookingResponse and checkCoupon; nothing here sets
     * it back to GONE.
     */
    private LinearLayout linearShowDiscount,linearContPaidAmnt;

    LinearLayout relativeContcouponDetails,linearContainCoupon;
    /**
     * id is the booking ID and goes into most request bodies. customerId and tokenKey travel as
     * the User-ID and User-Agent headers. couponId stays "" until checkCoupon gets status "1", and
     * it is sent with both payment calls.
     */
    String id, customerId, tokenKey,bookind_status,mobile,name,email,couponId="";
    /**
     * Compared as text against "0" everywhere, so only that exact string counts as nothing
     * outstanding. getBookingResponse turns an empty value into "0".
     */
    String remaining_amount="0";

    /**
     * bookingType is null until booking details are parsed. The value "1" selects one set of
     * branches, and every other value takes the branches the code marks "payment half". The tax
     * rates are percentages kept as text; their "0" defaults make checkCoupon compute zero tax if
     * it runs before details load.
     */
    String baseActivity="", payActivity="",bookingType,sgstRate="0",cgstRate="0",netAmount;
    ProgressDialog progressDialog,paymentProgressDialog;
    /**
     * Seconds since midnight, compared inclusively against getCurrentTime. 21600 is 06:00 and
     * 82800 is 23:00, so 23:00 passes while 23:01 (82860) is refused.
     */
    int requestStartTime = 6 * 3600;     //6 a.m 6*60*60
    int requestEndTime = 23 * 3600;

    /**
     * Parsed from no_of_bookings and only read in getPaymentStatusResponse.
     */
    int number_booking = 0;
    /**
     * Holds the pre-discount sub-total as a double. checkCoupon subtracts coupon discounts from
     * it; it stays 0 until booking details are parsed.
     */
    double total_amt = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trip_detail);

        // All setup lives in getCredential. The addPaymentDetails callback calls it again, which
        // re-binds the views and listeners and re-sends both detail requests.
        getCredential();
    }

    public void getCredential()
    {
        // Each call creates fresh dialogs. progressDialog is shown only by startRideNow but is
        // also dismissed by the booking-details and payment-status callbacks.
        // paymentProgressDialog belongs to addPaymentDetails.
        progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        paymentProgressDialog = new ProgressDialog(this, R.style.DialogTheme);

        imgBack = findViewById(R.id.tripDetailBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toolbar arrow takes the same path as the system back key, through the
                // onBackPressed override.
                MyTripDetailActivity.this.onBackPressed();

            }
        });

        tvBookingId = findViewById(R.id.textBookingId);
        tvStrDateTime = findViewById(R.id.textBookDateTime);
        tvStrDate = findViewById(R.id.textBookStartDate);
        tvEndDate = findViewById(R.id.textBookEndDate);
        tvStrTime = findViewById(R.id.textBookStartTime);
        tvEndTime = findViewById(R.id.textBookEndTime);
        tvTimeFare = findViewById(R.id.textMinutFare);
        tvKmFare = findViewById(R.id.textKmFare);
        tvBasePrice = findViewById(R.id.textBasePrice);
        tvSecHelmet = findViewById(R.id.textSeconHelCharge);
        textSgst = findViewById(R.id.textSgst);
        textCgst = findViewById(R.id.textCgst);
        textNetAmount = findViewById(R.id.textNetAmount);
        textTotalMinutFare = findViewById(R.id.textPerMinutFare);
        textTotalKmFare = findViewById(R.id.textPerKmFare);
        textPerSgst = findViewById(R.id.textPerSgst);
        textPerCgst = findViewById(R.id.textPerCgst);

        btnStartRequestNow = findViewById(R.id.btnStartRequestNow);
        btnStartPayNow = findViewById(R.id.btnStartPayNow);

        btnCancelBooking = findViewById(R.id.btnCancelBooking);
        btnCancelRequest =  findViewById(R.id.btnCancelRequest);

        txtGetCoupon = findViewById(R.id.txtGetCoupon);
        txtApplyCoupon = findViewById(R.id.txtApplyCoupon);
        relativeContcouponDetails = findViewById(R.id.relativeContcouponDetails);

        textSubTotal = findViewById(R.id.textSubTotal);

        discountPrice = findViewById(R.id.discountPrice);
        linearShowDiscount = findViewById(R.id.linearShowDiscount);
        textPaidAmount = findViewById(R.id.textPaidAmount);
        linearContainCoupon = findViewById(R.id.linearContainCoupon);
        linearContPaidAmnt = findViewById(R.id.linearContPaidAmnt);
        textShowDiscount =findViewById(R.id.textShowDiscount);
        lblDiscount =findViewById(R.id.lblDiscount);
        txtGetCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyTripDetailActivity.this,couponActivity.class));

            }
        });
        txtApplyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog only collects the code. checkCoupon validates it on the server and
                // recomputes the displayed totals.
                showCouponDialog();
            }
        });

        // Missing login entries become "", and those empty strings are still sent as the User-ID
        // and User-Agent headers.
        SharedPreferences loginPreferences = getSharedPreferences("mysharedLog", MODE_PRIVATE);
        customerId = loginPreferences.getString("ID", "");
        tokenKey = loginPreferences.getString("TOKEN", "");

        // base_activity decides, on every success path, whether MyTripActivity.mytrip is finished
        // together with this screen or the screen simply goes back.
        SharedPreferences sharedid = getSharedPreferences("holdId", MODE_PRIVATE);
        id = (sharedid.getString("id", ""));
        baseActivity = sharedid.getString("base_activity", "");
        // Keeps baseActivity non-null so the later baseActivity.equals calls in the callbacks
        // cannot throw.
        if (baseActivity == null)
        {
            baseActivity = "";
        }

        // When the launching intent carries no pay_activity extra, the value defaults to "yes".
        payActivity = getIntent().getStringExtra("pay_activity");

        if (payActivity == null)
        {
            payActivity = "yes";
        }

        // The two requests run concurrently and their replies can arrive in either order. Until
        // the customer reply is handled, name, email and mobile are null, and the
        // PayUMoneyActivity2 path passes them on as null.
        getCustomerDetails(customerId,tokenKey);
        // bookingDetail chains getPaymentStatus once bookingType is known, and that chained reply
        // shows or hides the action buttons.
        bookingDetail(id, tokenKey, customerId);
        preferences = getSharedPreferences(sharedBookingId, MODE_PRIVATE);

        btnStartRequestNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentTime returns whole minutes in seconds. For example, 07:30 gives 27000,
                // which lies between 21600 and 82800, so the request is sent.
                int time = getCurrentTime();
                if (requestStartTime<=time && requestEndTime>=time)
                {
                    startRideNow(customerId, tokenKey);
                }
                else
                {
                    Toast.makeText(MyTripDetailActivity.this, "Start request from 8am to 10pm.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        btnStartPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // The displayed text carries the rupee sign and possibly grouping commas, for
                // example "₹1,234.50"; showPaymentDialog strips both before parsing.
                String net_amount = textNetAmount.getText().toString();
                // Picks the amount to charge. With an outstanding remaining_amount, type "1"
                // charges the displayed net and other types charge remaining_amount (for example
                // "150"). With remaining_amount "0", the displayed net amount is charged, and that
                // figure may already include a coupon discount.
                if (!remaining_amount.equals("0"))
                {
                    if(bookingType.equals("1"))
                    {
                        showPaymentDialog(net_amount);
                    }
                    else
                    {
                        showPaymentDialog(remaining_amount);
                    }
                }
                else
                {
                    showPaymentDialog(net_amount);
                }
            }
        });
        btnCancelBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelBooking(id);
            }
        });

        // cancel start request

        btnCancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the booking ID from the holdId preferences.
                cancelStartRideRequest(id);
            }
        });

    }

    /**
     * Asks the server to start the ride for the current booking. Any status other than "1" shows
     * the server's msg and keeps the screen open. Status "1", or a reply that cannot be parsed as
     * JSON with a status, closes the screen.
     */
    public void startRideNow(final String customerId, final String tokenKey)
    {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.show();

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/start_ride_request",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Returning here skips the navigation below, so the user stays on
                                // the details screen to read the message.
                                if (!jsonObject.getString("status").equals("1"))
                                {
                                    Toast.makeText(MyTripDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Opened from MyTripActivity, the list activity held in
                            // MyTripActivity.mytrip is finished along with this one, so neither
                            // remains on the back stack. Otherwise a plain back returns to the
                            // caller.
                            if(baseActivity.equals("MyTripActivity"))
                            {
                                MyTripActivity.mytrip.finish();
                                MyTripDetailActivity.this.finish();
                            }
                            else
                            {
                                MyTripDetailActivity.this.onBackPressed();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The body uses the id field, not a method parameter, and is built by string
                    // concatenation. getBytes encodes it with the platform default charset.
                    String data = "{\"booking_id\":\"" + id + "\"}";
                    return data.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    // The same header set goes with most calls: a fixed client tag and key, JSON
                    // content type, the customer ID as User-ID and the login token in User-Agent.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    params.put("Content-Type", "application/json");
                    params.put("User-ID", customerId);
                    params.put("User-Agent", tokenKey);
                    return params;
                }

                // Because getBody is overridden, this empty map never reaches the request; the
                // JSON body above is the whole payload.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };

            // 30-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier. On a timeout the same POST can be sent again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            // A new queue is created for each call rather than shared across the activity.
            RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
            requestQueue.add(stringRequest);

        }catch (Exception e)
        {
        }
    }
    public void bookingDetail(final String booking_id,final String tokenKey,final String customerId)
    {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/get_booking_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // progressDialog is not shown on this path. The dismiss only matters
                            // if startRideNow's dialog happens to still be up.
                            progressDialog.dismiss();
                            getBookingResponse(response);

                            // bookingType is set only after getBookingResponse has read every key
                            // without an exception. If the first parse fails, it stays null, the
                            // payment-status call is skipped, and the buttons keep their layout
                            // visibility.
                            if (bookingType != null)
                            {
                                getPaymentStatus(booking_id, tokenKey, customerId);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    String data = "{\"booking_id\":\"" + booking_id + "\"}";
                    return data.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    params.put("Content-Type", "application/json");
                    params.put("User-ID", customerId);
                    params.put("User-Agent", tokenKey);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
            requestQueue.add(stringRequest);

        }catch (Exception e)
        {
        }
    }

    /**
     * Every key is read with getString, which throws on a missing key. One missing key therefore
     * stops the parse at that point: the fields and views after it keep their previous values, and
     * for that reason the fields are assigned before any view is touched.
     */
    public void getBookingResponse(String JsonResponse)
    {
        try {
            JSONObject jsonObject = new JSONObject(JsonResponse);
            String booking_id = jsonObject.getString("booking_id");
            String booking_type = jsonObject.getString("booking_type");
            String base_price = jsonObject.getString("base_price");
            String start_date = jsonObject.getString("start_date");
            String end_date = jsonObject.getString("end_date");
            String start_time = jsonObject.getString("start_time");
            String end_time = jsonObject.getString("end_time");

            String second_helmet_charge = jsonObject.getString("second_helmet_charge");
            String total_minute = jsonObject.getString("total_minute");
            String total_km = jsonObject.getString("total_km");
            String total_minute_amount = jsonObject.getString("total_minute_amount");
            String total_km_amount = jsonObject.getString("total_km_amount");

            String cgst = jsonObject.getString("cgst");
            String sgst = jsonObject.getString("sgst");
            String total_cgst = jsonObject.getString("total_cgst");
            String total_sgst = jsonObject.getString("total_sgst");

            String sub_total = jsonObject.getString("sub_total");
            String net_amount = jsonObject.getString("net_amount");
            String amount_paid = jsonObject.getString("amount_paid");
            String status = jsonObject.getString("status");
            String firstname = jsonObject.getString("firstname");
            String lastname = jsonObject.getString("lastname");
            String pickup_location = jsonObject.getString("pickup_location");
            String drop_location = jsonObject.getString("drop_location");
            String discount = jsonObject.getString("discount");
            // Integer.parseInt expects a plain integer string for no_of_bookings.
            number_booking = Integer.parseInt(jsonObject.getString("no_of_bookings"));
            String default_coupon_id = jsonObject.getString("default_coupon_id");
            // Read here and normalised below. It drives both the pay amount choice and the
            // post-payment navigation.
            remaining_amount = jsonObject.getString("remaining_amount");

            // Rates are kept as text so checkCoupon can recompute taxes on a discounted sub-total.
            sgstRate = sgst;
            cgstRate = cgst;

            bookind_status = status;

            // An empty remaining amount is treated the same as "0", meaning nothing outstanding.
            if (remaining_amount.equals(""))
            {
                remaining_amount = "0";
            }
            netAmount = net_amount;
            bookingType= booking_type;

            tvBookingId.setText("Booking ID : " +booking_id);
            tvStrDateTime.setText(start_time + " " +start_date);

            tvStrDate.setText(start_date);
            tvEndDate.setText(end_date);

            tvStrTime.setText(start_time);
            tvEndTime.setText(end_time);

            // Each amount is formatted by putPriceWithDecimal, for example "250" becomes "₹250.00"
            // and "12.5" becomes "₹12.50".
            putPriceWithDecimal(amount_paid,textPaidAmount);
            putPriceWithDecimal(total_minute_amount,tvTimeFare);
            putPriceWithDecimal(total_km_amount,tvKmFare);
            putPriceWithDecimal(base_price,tvBasePrice);
            putPriceWithDecimal(second_helmet_charge,tvSecHelmet);
            putPriceWithDecimal(total_cgst,textCgst);
            putPriceWithDecimal(total_sgst,textSgst);
            putPriceWithDecimal(net_amount,textNetAmount);

            textTotalKmFare.setText("Km Fare(" +total_km+ ")");
            textTotalMinutFare.setText("Time Fare(" +total_minute+ "m)");

            textPerSgst.setText("SGST(" +sgst+ "%)");
            textPerCgst.setText("CGST(" +cgst+ "%)");

            // Goes through a double and back to text, so "250" becomes "250.0" and
            // putPriceWithDecimal shows "₹250.00". A non-numeric sub_total throws
            // NumberFormatException, which the JSONException catch does not handle.
            total_amt = Double.parseDouble(sub_total);
            putPriceWithDecimal(String.valueOf(total_amt),textSubTotal);

            // Any text other than exactly "0" shows the discount row, and this method never hides
            // it.
            if (!discount.equals("0"))
            {
                putPriceWithDecimal(discount,textShowDiscount);
                linearShowDiscount.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the payment status for the booking, then getPaymentStatusResponse sets button
     * visibility from it together with bookingType and bookind_status.
     */
    public void getPaymentStatus(final String booking_id, final String tokenKey, final String customerId)
    {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/get_payment",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            // getPaymentStatusResponse relies on bookingType and bookind_status
                            // having been set by an earlier booking-details parse.
                            getPaymentStatusResponse(response);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    String data = "{\"booking_id\":\"" + booking_id + "\"}";
                    return data.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    params.put("Content-Type", "application/json");
                    params.put("User-ID", customerId);
                    params.put("User-Agent", tokenKey);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
            requestQueue.add(stringRequest);

        }catch (Exception e)
        {
        }
    }

    /**
     * Maps a pair of payment status and booking status to a visible set of actions, separately for
     * bookingType "1" and for other types. Pairs not listed leave every view as it was, so a stale
     * layout from an earlier call can remain.
     */
    public void getPaymentStatusResponse(String JsonResponse)
    {
        try {
            JSONObject jsonObject = new JSONObject(JsonResponse);
            String payment_status = jsonObject.getString("Payment_Status");

            // For type "1": payment 0 with status 3 shows pay and coupon; payment 0 with status 1
            // shows only the start request; payment 1 with status 3 shows nothing; payment 0 with
            // status 5 shows cancel booking.
            if (bookingType.equals("1"))
            {
                if (payment_status.equals("0") && bookind_status.equals("3"))
                {
                    btnStartRequestNow.setVisibility(View.GONE);
                    btnStartPayNow.setVisibility(View.VISIBLE);
                    // Either value of number_booking shows the coupon row.
                    if (number_booking==1)
                    {
                        linearContainCoupon.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        linearContainCoupon.setVisibility(View.VISIBLE);

                    }

                }
                else if (payment_status.equals("0") && bookind_status.equals("1"))
                {
                    btnStartRequestNow.setVisibility(View.VISIBLE);
                    btnStartPayNow.setVisibility(View.GONE);
                    linearContainCoupon.setVisibility(View.GONE);

                }
                else if (payment_status.equals("1") && bookind_status.equals("3"))
                {
                    btnStartRequestNow.setVisibility(View.GONE);
                    btnStartPayNow.setVisibility(View.GONE);
                    linearContainCoupon.setVisibility(View.GONE);
                }
                else if (payment_status.equals("0") && bookind_status.equals("5"))
                {
                    btnStartRequestNow.setVisibility(View.GONE);
                    btnStartPayNow.setVisibility(View.GONE);
                    linearContainCoupon.setVisibility(View.GONE);
                    btnCancelBooking.setVisibility(View.VISIBLE);
                }
            }

            else
            {
                // payment half
                if (payment_status.equals("0") && bookind_status.equals("1"))
                {
                    btnStartRequestNow.setVisibility(View.GONE);
                    btnStartPayNow.setVisibility(View.VISIBLE);
                    btnCancelBooking.setVisibility(View.VISIBLE);
                    btnCancelRequest.setVisibility(View.GONE);
                    linearContPaidAmnt.setVisibility(View.GONE);
                    if (number_booking==1)
                    {
                        linearContainCoupon.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        linearContainCoupon.setVisibility(View.VISIBLE);

                    }
                }

                else if (payment_status.equals("1") && bookind_status.equals("1"))
                {
                    btnStartRequestNow.setVisibility(View.VISIBLE);
                    btnStartPayNow.setVisibility(View.GONE);
                    btnCancelBooking.setVisibility(View.VISIBLE);
                    linearContainCoupon.setVisibility(View.GONE);
                    btnCancelRequest.setVisibility(View.GONE);
                }
                else if (payment_status.equals("1") && bookind_status.equals("3"))
                {
                    // While an amount is outstanding, the pay button is shown with the paid-amount
                    // row. The net-amount view is overwritten with the remaining amount, for
                    // example "150.5" is shown as "₹150.50".
                    if (!remaining_amount.equals("0"))
                    {
                        btnStartRequestNow.setVisibility(View.GONE);
                        btnStartPayNow.setVisibility(View.VISIBLE);
                        btnCancelBooking.setVisibility(View.GONE);
                        linearContainCoupon.setVisibility(View.GONE);
                        btnCancelRequest.setVisibility(View.GONE);
                        linearContPaidAmnt.setVisibility(View.VISIBLE);

                        putPriceWithDecimal(remaining_amount,textNetAmount);
                    }
                    else
                    {
                        btnStartRequestNow.setVisibility(View.GONE);
                        btnStartPayNow.setVisibility(View.GONE);
                        btnCancelBooking.setVisibility(View.GONE);
                        linearContainCoupon.setVisibility(View.GONE);
                        btnCancelRequest.setVisibility(View.GONE);
                        linearContPaidAmnt.setVisibility(View.GONE);
                    }

                }
                else if (payment_status.equals("1") && bookind_status.equals("5"))
                {
                    btnStartRequestNow.setVisibility(View.GONE);
                    btnStartPayNow.setVisibility(View.GONE);
                    btnCancelBooking.setVisibility(View.VISIBLE);
                    linearContainCoupon.setVisibility(View.GONE);
                    btnCancelRequest.setVisibility(View.VISIBLE);
                    linearContPaidAmnt.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only calls through to the superclass. The back arrow and the success paths all come through
     * here, so behaviour added here would apply to each of them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Lets the user choose wallet or PayUMoneyActivity2 payment for the given amount. The dialog
     * cannot be dismissed by touching outside it or by the back key; only the close icon or the
     * pay action closes it.
     */
    public void showPaymentDialog(final String amount) {

        final Dialog dialog = new Dialog(MyTripDetailActivity.this);
        dialog.setContentView(R.layout.payment_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        final RadioButton radioEvoCash = dialog.findViewById(R.id.radioEvoCash);
        final RadioButton radioPayuMoey = dialog.findViewById(R.id.radioPayuMoney);
        TextView textPayNow = dialog.findViewById(R.id.textPayNow);

        String payAmount = amount;

        // Strips display formatting so the text parses as a number, for example "₹1,234.50"
        // becomes "1234.50".
        if (payAmount.contains("₹"))
        {
            payAmount = payAmount.replace("₹","");
        }
        if (payAmount.contains(","))
        {
            payAmount = payAmount.replace(",","");
        }
        // Captured as final so the click listener below can read it.
        final String finalPayAmount = payAmount;
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        textPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The wallet path only starts getWallet. The dialog closes at once, and the
                // balance check and actual payment finish asynchronously.
                if (radioEvoCash.isChecked())
                {
                    getWallet(customerId, tokenKey, finalPayAmount);

                    dialog.dismiss();
                }
                else if (radioPayuMoey.isChecked())
                {
                    //payU money

                    if (mobile != null && mobile.contains("+91"))
                    {
                        mobile = mobile.replace("+91","");
                        // parseDouble throws if the stripped text is not a plain number.
                        double amountValue = Double.parseDouble(finalPayAmount);
                        Intent intent = new Intent(MyTripDetailActivity.this, PayUMoneyActivity2.class);
                        intent.putExtra("name", name);
                        intent.putExtra("email", email);
                        intent.putExtra("amount", amountValue);
                        intent.putExtra("phone", mobile);


                        // The outcome of this payment returns through the sharedBookingCred
                        // preferences, read in onRestart.
                        intent.putExtra("isFromOrder", true);
                        startActivity(intent);
                    }
                    else
                    {
                        double amountValue = Double.parseDouble(finalPayAmount);
                        Intent intent = new Intent(MyTripDetailActivity.this, PayUMoneyActivity2.class);
                        intent.putExtra("name", name);
                        intent.putExtra("email", email);
                        intent.putExtra("amount", amountValue);
                        intent.putExtra("phone", mobile);

                        intent.putExtra("isFromOrder", true);
                        startActivity(intent);
                    }

                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    //get user details for payu

    public void getCustomerDetails(final String customerId, final String tokenKey)
    {
        try {
            // Loads the customer's username, email and mobile, which the PayUMoneyActivity2 path
            // needs.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/customer_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            getCustomerResponseDetail(response);

                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are ignored, so name, email and mobile stay null and are passed
                        // as null extras.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    String data = "{\"customer_id\":\"" + customerId + "\"}";
                    return data.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    params.put("Content-Type", "application/json");
                    params.put("User-ID", customerId);
                    params.put("User-Agent", tokenKey);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            //Creating a Request Queue
            RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
            //Adding request to the queue
            requestQueue.add(stringRequest);

        }catch (Exception e)
        {
        }
    }

    /**
     * The three fields change only when status is "1". Otherwise they keep their earlier values,
     * which are null on first load.
     */
    public void getCustomerResponseDetail(String JsonResponse)
    {
        try {
            JSONObject jsonObject = new JSONObject(JsonResponse);
            String status = jsonObject.getString("status");
            if (status.equals("1"))
            {
                name = jsonObject.getString("username");
                email = jsonObject.getString("email");
                mobile = jsonObject.getString("mobile");

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // add payment amount

    public void addPaymentDetails(final String tokenKey, final String customerId, final String booking_id,final String transaction_id,final String payment_date,final String payment_type,final String payment_purpose,final String amount,final String status)
    {
        // Records a completed external payment on the server, including couponId. A successful
        // reply either closes the screen or refreshes the payment status. The error listener shows
        // the Volley error.
        paymentProgressDialog.setCancelable(false);
        paymentProgressDialog.setMessage("Please Wait.....");
        paymentProgressDialog.show();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/add_payment",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            paymentProgressDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String responseStatus = jsonObject.getString("status");
                                // A status other than "1" skips navigation. The screen is still
                                // re-initialised by the getCredential call below.
                                if (responseStatus.equals("1"))
                                {
                                    // Type "1" bookings close after any recorded payment, using
                                    // the same navigation rule as startRideNow.
                                    if (bookingType.equals("1"))
                                    {
                                        if(baseActivity.equals("MyTripActivity"))
                                        {
                                            MyTripActivity.mytrip.finish();
                                            MyTripDetailActivity.this.finish();
                                        }
                                        else
                                        {
                                            MyTripDetailActivity.this.onBackPressed();
                                        }
                                    }
                                    else
                                    {
                                        // remaining_amount still holds the value loaded before
                                        // this payment. If it was outstanding the screen closes;
                                        // if it was "0", the payment status is fetched again to
                                        // update the buttons.
                                        if (!remaining_amount.equals("0"))
                                        {
                                            if(baseActivity.equals("MyTripActivity"))
                                            {
                                                MyTripActivity.mytrip.finish();
                                                MyTripDetailActivity.this.finish();
                                            }
                                            else
                                            {
                                                MyTripDetailActivity.this.onBackPressed();
                                            }
                                        }
                                        else
                                        {
                                            // payment half
                                            getPaymentStatus(booking_id, tokenKey, customerId);

                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Runs after every parsed or unparsed reply, even when the screen is
                            // finishing. It rebinds the views and re-sends the customer and
                            // booking requests.
                            getCredential();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            paymentProgressDialog.dismiss();
                            Toast.makeText(MyTripDetailActivity.this, ""+error, Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Values are concatenated into the JSON text without escaping. couponId is ""
                    // unless checkCoupon has accepted a coupon.
                    String data = "{\"customer_id\":\"" + customerId + "\",\"booking_id\":\"" + booking_id + "\",\"transaction_id\":\"" + transaction_id + "\",\"payment_date\":\"" + payment_date + "\",\"payment_type\":\"" + payment_type + "\",\"payment_purpose\":\"" + payment_purpose + "\",\"amount\":\"" + amount + "\",\"status\":\"" + status + "\",\"coupon_id\":\"" + couponId + "\"}";
                    return data.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    params.put("Content-Type", "application/json");
                    params.put("User-ID", customerId);
                    params.put("User-Agent", tokenKey);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
            requestQueue.add(stringRequest);

        }catch (Exception e)
        {
        }
    }

    //get wallet

    public void getWallet(final String customerId, final String tokenKey, final String payamount)
    {
        try {
            // Reads the wallet balance and pays with paymentByEvoCash only if the balance covers
            // payamount. Status "0", a zero balance or a balance below the amount each show the
            // same insufficient-balance toast.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/get_wallet",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                if (status.equals("0"))
                                {

                                    Toast.makeText(MyTripDetailActivity.this, "Not sufficient balance", Toast.LENGTH_SHORT).show();

                                }
                                else
                                {
                                    // Only the first entry of wallet_data is read. An empty array
                                    // throws a JSONException and nothing is shown.
                                    JSONArray jsonArray = jsonObject.getJSONArray("wallet_data");
                                    JSONObject walletObject = jsonArray.getJSONObject(0);
                                    String amount = walletObject.getString("amount");

                                    // The text "0" is rejected before parsing, but "0.00" would go
                                    // on to the numeric comparison and fail there.
                                    if (!amount.equals("0"))
                                    {
                                        double walletmount = Double.parseDouble(amount);
                                        Double amt = Double.parseDouble(payamount);

                                        // An equal balance is enough. For example, a balance of
                                        // 200 against 472.00 is refused, while 472 against 472.00
                                        // proceeds.
                                        if (walletmount<amt)
                                        {
                                            Toast.makeText(MyTripDetailActivity.this, "Not sufficient balance", Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            // Uses the activity's tokenKey field and booking id
                                            // field, not values from this request.
                                            paymentByEvoCash(MyTripDetailActivity.this.tokenKey,customerId,id,payamount);

                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(MyTripDetailActivity.this, "Not sufficient balance", Toast.LENGTH_SHORT).show();
                                    }


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // NoConnectionError is a subclass of NetworkError in Volley, so it
                            // must be tested first or it would be reported as a generic network
                            // error.
                            String message = error.getMessage();
                            if (error instanceof NoConnectionError) {
                                message = "No Internet Connection";
                            } else if (error instanceof ServerError) {
                                message = "Server Error";
                            } else if (error instanceof NetworkError) {
                                message = "Network Error";
                            }

                            Toast.makeText(MyTripDetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();

                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    String data = "{\"customer_id\":\"" + customerId + "\"}";
                    return data.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    params.put("Content-Type", "application/json");
                    params.put("User-ID", customerId);
                    params.put("User-Agent", tokenKey);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            //Creating a Request Queue
            RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
            //Adding request to the queue
            requestQueue.add(stringRequest);

        }catch (Exception e)
        {
        }
    }

    //pay by Evocash
    public void paymentByEvoCash(final String tokenKey, final String customerId, final String booking_id, final String amount)
    {
        try {

            // The local dialog shadows the progressDialog field, so this payment's spinner is
            // independent of the others.
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please Wait.....");
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/pay_through_evocash",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                String msg = jsonObject.getString("msg");

                                // Both outcomes show the server's msg. Only status "1" moves on to
                                // navigation or a status refresh.
                                if (status.equals("1"))
                                {

                                    Toast.makeText(MyTripDetailActivity.this, ""+msg, Toast.LENGTH_SHORT).show();

                                    if (bookingType.equals("1"))
                                    {
                                        if(baseActivity.equals("MyTripActivity"))
                                        {
                                            MyTripActivity.mytrip.finish();
                                            MyTripDetailActivity.this.finish();
                                        }
                                        else
                                        {
                                            MyTripDetailActivity.this.onBackPressed();
                                        }
                                    }
                                    else
                                    {
                                        // Same rule as in addPaymentDetails: an outstanding
                                        // remaining_amount closes the screen, while "0" re-fetches
                                        // the payment status.
                                        if (!remaining_amount.equals("0"))
                                        {
                                            if(baseActivity.equals("MyTripActivity"))
                                            {
                                                MyTripActivity.mytrip.finish();
                                                MyTripDetailActivity.this.finish();
                                            }
                                            else
                                            {
                                                MyTripDetailActivity.this.onBackPressed();
                                            }
                                        }
                                        else
                                        {
                                            // payment half
                                            getPaymentStatus(booking_id, tokenKey, customerId);

                                        }
                                    }

                                }
                                else
                                {
                                    Toast.makeText(MyTripDetailActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Toast.makeText(MyTripDetailActivity.this, ""+"pay "+error, Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The status sent is always "1". couponId goes along, so a coupon accepted by
                    // checkCoupon is applied server-side with the payment.
                    String data = "{\"customer_id\":\"" + customerId + "\",\"booking_id\":\"" + booking_id + "\",\"amount\":\"" + amount + "\",\"status\":\"1\",\"coupon_id\":\"" + couponId + "\"}";
                    return data.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    params.put("Content-Type", "application/json");
                    params.put("User-ID", customerId);
                    params.put("User-Agent", tokenKey);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
            requestQueue.add(stringRequest);

        }catch (Exception e)
        {
        }
    }

    //check coupon
  private void checkCoupon(final String booking_id, final String coupon_code){

      // Validates a coupon code for the booking and, when accepted, recomputes the discount,
      // sub-total, taxes and net amount on screen from total_amt and the stored tax rates. The
      // server's own totals are not fetched again.
      final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
      progressDialog.setCancelable(false);
      progressDialog.setMessage("Please Wait.....");
      progressDialog.show();
        try {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/check_coupon",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    progressDialog.dismiss();

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getString("status");
                                        if (status.equals("1"))
                                        {
                                            JSONObject couponData = jsonObject.getJSONObject("coupon_data");


                                            String discount_type = couponData.getString("discount_type");
                                            String terms_and_condition = couponData.getString("terms_and_condition");
                                            String coupon_id = couponData.getString("coupon_id");
                                            String flat_price = couponData.getString("flat_price");
                                            String discount = couponData.getString("discount");

                                                // couponId is stored before the discount type and
                                                // amount checks run, so it is kept even when the
                                                // flat-amount branch shows the invalid-coupon toast
                                                // or the type is neither "1" nor "2".
                                                couponId = coupon_id;

                                                DecimalFormat decimalFormat=new DecimalFormat();
                                                decimalFormat.setMaximumFractionDigits(2);

                                                if (discount_type.equals("1"))
                                                {
                                                    // A flat discount is accepted only when it is not
                                                    // larger than the sub-total. For example, flat 100
                                                    // against a sub-total of 500 passes.
                                                    if (Float.parseFloat(flat_price)<=0+total_amt)
                                                    {
                                                        // Taxes are taken on the discounted sub-total. For
                                                        // example, 500 minus 100 is 400, and 9% SGST plus 9%
                                                        // CGST gives 36 each, so the net is 472.0, shown as
                                                        // "₹472.00".
                                                        float discount_flat = (float) (total_amt-Float.parseFloat(flat_price));
                                                        float sgstpri = (float) ((discount_flat*Double.parseDouble(sgstRate))/100);
                                                        float cgstpri = (float) ((discount_flat*Double.parseDouble(cgstRate))/100);

                                                        float net_amount = sgstpri+cgstpri+discount_flat;

                                                        // Shows the raw flat_price text, for example "₹ 100
                                                        // OFF".
                                                        textShowDiscount.setText("₹ "+flat_price+" OFF");
                                                        linearShowDiscount.setVisibility(View.VISIBLE);
                                                        putPriceWithDecimal(String.valueOf(discount_flat),textSubTotal);
                                                        putPriceWithDecimal(String.valueOf(sgstpri),textSgst);
                                                        putPriceWithDecimal(String.valueOf(cgstpri),textCgst);
                                                        putPriceWithDecimal(String.valueOf(net_amount),textNetAmount);
                                                    }
                                                    else
                                                    {
                                                        Toast.makeText(MyTripDetailActivity.this, "Invailid Coupon check", Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                                else if (discount_type.equals("2"))
                                                {
                                                    // Percentage coupons have no cap. For example, 10%
                                                    // of 500 is 50.0, leaving 450.0; 9% taxes give 40.5
                                                    // each, so the net is 531.0.
                                                    float discount_percentage = (float) (total_amt* Float.parseFloat(discount)/100);
                                                    float discount_percprice = (float) (total_amt-discount_percentage);

                                                    float sgstpri = (float) ((discount_percprice*Double.parseDouble(sgstRate))/100);
                                                    float cgstpri = (float) ((discount_percprice*Double.parseDouble(cgstRate))/100);

                                                    float net_amount = sgstpri+cgstpri+discount_percprice;

                                                    // The float is concatenated directly, so 50.0
                                                    // appears as "₹ 50.0 OFF".
                                                    textShowDiscount.setText("₹ "+discount_percentage+" OFF");
                                                    linearShowDiscount.setVisibility(View.VISIBLE);
                                                    putPriceWithDecimal(String.valueOf(total_amt-discount_percentage),textSubTotal);
                                                    putPriceWithDecimal(String.valueOf(sgstpri),textSgst);
                                                    putPriceWithDecimal(String.valueOf(cgstpri),textCgst);
                                                    putPriceWithDecimal(String.valueOf(net_amount),textNetAmount);

                                                }

                                        }
                                        else if (status.equals("0"))
                                        {
                                            // Only status "0" reads a message. Any other status
                                            // besides "1" produces no feedback.
                                            String msg = jsonObject.getString("message");
                                            Toast.makeText(MyTripDetailActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.dismiss();
                                    Toast.makeText(MyTripDetailActivity.this, ""+"pay "+error, Toast.LENGTH_SHORT).show();
                                }
                            }
                    ) {
                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // Unlike the other bodies, the user-typed code goes through
                            // JSONObject.quote, which adds the surrounding quotes and escapes
                            // special characters.
                            String data = "{\"booking_id\":\""+booking_id+"\",\"coupon_code\":"+JSONObject.quote(coupon_code)+"}";
                            return data.getBytes();
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Client-Service", "frontend-client");
                            params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                            params.put("Content-Type", "application/json");
                            // Uses the activity's customerId and tokenKey fields.
                            params.put("User-ID", customerId);
                            params.put("User-Agent", tokenKey);
                            return params;
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            return params;

                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            30000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    ));
                    RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
                    requestQueue.add(stringRequest);

                }catch (Exception e)
                {
                }
  }

    //cancel booking

    private void cancelBooking(final String booking_id){

        // Cancels the booking. On status "1" it clears the stored booking ID and leaves the
        // screen; on status "0" it shows a failure toast.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.show();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/cancel_booking",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                if (status.equals("1"))
                                {
                                    // commit writes synchronously on the main thread. The key
                                    // removed is "Booking_id" in the sharedBookingId file.
                                    preferences.edit().remove("Booking_id").commit();

                                    Toast.makeText(MyTripDetailActivity.this, "Booking Cancel Successfully", Toast.LENGTH_SHORT).show();

                                    if(baseActivity.equals("MyTripActivity"))
                                    {
                                        MyTripActivity.mytrip.finish();
                                        MyTripDetailActivity.this.finish();
                                    }
                                    else
                                    {
                                        MyTripDetailActivity.this.onBackPressed();
                                    }

                                }
                                // This is a separate if rather than an else, so a status that is
                                // neither "1" nor "0" shows nothing.
                                if (status.equals("0"))
                                {
                                    Toast.makeText(MyTripDetailActivity.this, "Booking Cancel Fail", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Toast.makeText(MyTripDetailActivity.this, ""+"pay "+error, Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    String data = "{\"booking_id\":\""+booking_id+"\"}";
                    return data.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    // This call sends only the client tag, key and content type; no User-ID or
                    // User-Agent header is added.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    params.put("Content-Type", "application/json");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
            requestQueue.add(stringRequest);

        }catch (Exception e)
        {
        }
    }
    //show Coupon dialog
    public void showCouponDialog() {

        // Collects a coupon code. Like the payment dialog, it closes only through the close icon
        // or a successful apply.
        final Dialog dialog = new Dialog(MyTripDetailActivity.this);
        dialog.setContentView(R.layout.coupon_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        final EditText editCode = dialog.findViewById(R.id.editCode);
        TextView textApply = dialog.findViewById(R.id.textApply);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        textApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String code = editCode.getText().toString();
                // Only a completely empty field is rejected. Text is not trimmed, so a lone space
                // is sent to checkCoupon.
                if (code.equals(""))
                {
                    Toast.makeText(MyTripDetailActivity.this, "Enter Coupon Code", Toast.LENGTH_SHORT).show();
                }
                else
                {

                    // The dialog closes before the server replies, and the result appears as a
                    // toast or as updated totals.
                    checkCoupon(id,code);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    //get current time in seconds since midnight (seconds part ignored)

    private int getCurrentTime()
    {
        // Formats the current local time as six digits: two each for hours (00–23), minutes and
        // seconds.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss", Locale.getDefault());
        String strTime = sdfTime.format(new Date());
        int hour = Integer.parseInt(strTime.substring(0,2));
        int minute =  Integer.parseInt(strTime.substring(2,4));
        int Seconds =  Integer.parseInt(strTime.substring(4,6));
        // For example, 14:35:50 becomes "143550", giving 14*3600 + 35*60 = 52500.
        int time = hour*60*60+minute*60;
        return time;
    }

    //cancel start ride request
    private void cancelStartRideRequest(final String booking_id){

        // Cancels a pending start request. On status "1" it reloads the booking details, which
        // chains the payment-status call and resets the buttons.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.show();

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/cancel_start_ride_request",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                if (status.equals("1"))
                                {
                                    // Other statuses and network errors only close the spinner,
                                    // without any message.
                                    bookingDetail(id, tokenKey, customerId);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    String data = "{\"booking_id\":\""+booking_id+"\"}";
                    return data.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "AUTH_KEY_PLACEHOLDER");
                    params.put("Content-Type", "application/json");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            RequestQueue requestQueue = Volley.newRequestQueue(MyTripDetailActivity.this);
            requestQueue.add(stringRequest);

        }catch (Exception e)
        {
        }
    }

    /**
     * Shows an amount with a rupee sign, aiming for two decimals. The result depends on how many
     * digits follow the dot, and some branches are formatted with DecimalFormat in the default
     * locale.
     */
    private void putPriceWithDecimal(String price,TextView textView)
    {
        // Text without a dot gets ".00" appended, so "250" is shown as "₹250.00".
        if (price.contains("."))
        {
            // split drops trailing empty strings, so for "5." only one element remains, the
            // second-part branch never runs, and the TextView keeps its old text.
            String[] mainprice = price.split("\\.");
            int i = 0;
            for (String item:mainprice)
            {

                i++;
                if (i==2)
                {
                    // One fractional digit is padded with a zero, so "40.5" is shown as "₹40.50".
                    if (item.length()==1)
                    {
                        price = price +"0";
                        textView.setText("₹" + price);
                    }
                    else if (item.length()==2)
                    {
                        // Two digits containing a zero, such as "12.50" or "12.05", are shown as
                        // they are, without grouping separators.
                        if (item.contains("0"))
                        {
                            textView.setText("₹" + price);
                        }
                        else
                        {
                            // Two non-zero digits are reformatted, which adds locale grouping. For
                            // example, "1234.56" is shown as "₹1,234.56".
                            DecimalFormat decimalFormat=new DecimalFormat();
                            decimalFormat.setMaximumFractionDigits(2);
                            price = decimalFormat.format(Float.parseFloat(price));
                            textView.setText("₹" + price);
                        }

                    }
                    else
                    {
                        // Three or more digits are rounded to at most two, with trailing zeros
                        // dropped. For example, "471.9999" is shown as "₹472".
                        DecimalFormat decimalFormat=new DecimalFormat();
                        decimalFormat.setMaximumFractionDigits(2);
                        price = decimalFormat.format(Float.parseFloat(price));
                        textView.setText("₹" + price);
                    }

                }
            }
        }
        else
        {
            textView.setText("₹" + price+".00");
        }
    }

    /**
     * Completes an external payment when the user returns to this screen. "true" records it
     * through addPaymentDetails with today's date, "false" only reports failure, and both clear
     * the three stored entries.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Date now = Calendar.getInstance().getTime();
        // The date is formatted as day-month-year with the month abbreviated in the default
        // locale, and is sent as payment_date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String date = dateFormat.format(now);

        SharedPreferences shared = getSharedPreferences(sharedBookingCred, MODE_PRIVATE);
        String status = (shared.getString("status", ""));
        String transaction_id = (shared.getString("transaction_id", ""));
        String bookamt = (shared.getString("amount", ""));

        // An empty status means no payment result is waiting, so nothing happens.
        if (!status.equals(""))
        {
            if (status.equals("true"))
            {
                Toast.makeText(this, "Payment success ", Toast.LENGTH_SHORT).show();

                // Posts the stored transaction ID and amount with payment type "3", purpose "1"
                // and status "1". couponId is sent as well.
                addPaymentDetails(tokenKey,customerId,id,transaction_id,date,"3","1",bookamt,"1");


                // The entries are removed so a later restart does not record the same payment
                // twice.
                shared.edit().remove("status").commit();
                shared.edit().remove("transaction_id").commit();
                shared.edit().remove("amount").commit();
            }
            else if (status.equals("false"))
            {

                Toast.makeText(this, "Payment Failure", Toast.LENGTH_SHORT).show();
                // A failed payment is only reported. Its entries are cleared in a single chained
                // commit so it is not reported again.
                shared.edit().remove("status").remove("transaction_id").remove("amount").commit();

            }

        }
    }
}
