/*
 * Estimates a flexible-hire fare from two seek bars, distance in km and duration in minutes,
 * priced with rates fetched from the server. onCreate wires the views and listeners, then reads
 * the saved ID and TOKEN and calls getCharges, which posts the request; getChargesResponse stores
 * the rates, shows them and recomputes the total. Both listeners and the response handler share
 * distance_price, time_price and base_price_value, and each of them displays the sum of all three
 * through putPriceWithDecimal, so the total is right whichever of them runs last.
 */
package com.lanrivel.evoapp.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.lanrivel.evoapp.Util.ProgressUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FareCalculatorActivity extends AppCompatActivity {
    /**
     * Raw rate strings from the flexi_detail object; they stay null until getChargesResponse runs,
     * which is why the seek bar listeners test for null before parsing.
     */
    String base_price, per_km, per_minute;
    /**
     * Running parts of the total: each seek bar rewrites its own part and the response sets
     * base_price_value, and every redraw adds all three.
     */
    float distance_price = 0f;
    float time_price = 0f;
    float base_price_value = 0f;
    private SeekBar seekBarDistance, seekBarDuration;
    private ImageView imgBack;
    private TextView text_base_Price, text_perkm_Price, text_permin_Price, tvTotKm, tvNumKm, tvTotHours, tvTotMints, tvNumOfMin, tvTotalPrice;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_fare_calculator );
        seekBarDistance=findViewById(R.id.seekBarDistance);
        seekBarDuration=findViewById(R.id.seekBarDuration);
        text_base_Price= findViewById(R.id.text_base_Price);
        text_perkm_Price= findViewById(R.id.text_perkm_Price);
        text_permin_Price= findViewById(R.id.text_permin_Price);
        tvTotKm= findViewById(R.id.tvTotKm);
        tvNumKm= findViewById(R.id.tvNumKm);
        tvTotHours= findViewById(R.id.tvTotHours);
        tvTotMints= findViewById(R.id.tvTotMints);
        tvNumOfMin= findViewById(R.id.tvNumOfMin);
        tvTotalPrice= findViewById(R.id.tvTotalPrice);
        imgBack=findViewById(R.id.imgBack);

        imgBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The back arrow behaves like the system back key.
                FareCalculatorActivity.this.onBackPressed();
            }
        } );


        // Distance ranges from 0 to 100 km, one km per step.
        seekBarDistance.setMax( 100 );
        seekBarDistance.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged( SeekBar seekBar, int i, boolean b ) {
                tvTotKm.setText("kms\n"+i);
                // Before the rates arrive per_km is null and this part counts as zero; with per_km
                // "12" and progress 25 it is 300.
                distance_price = per_km == null ? 0f : i *  Float.parseFloat(per_km);
                // String.valueOf of the float sum ends in a decimal part, e.g. 50 + 300 + 0 gives
                // "350.0", which putPriceWithDecimal pads to ₹350.00.
                putPriceWithDecimal( String.valueOf( base_price_value + distance_price + time_price ), tvTotalPrice );
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar ) {

            }

            @Override
            public void onStopTrackingTouch( SeekBar seekBar ) {

            }
        } );


        // Duration ranges from 0 to 1440 minutes, a full day, one minute per step.
        seekBarDuration.setMax( 1440 );
        seekBarDuration.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 135 splits into 2 hours and 15 minutes for display, while the price
                // below still uses all 135 minutes.
                int hrs = i/60;
                int mins = i%60;
                tvTotHours.setText("hours\n"+hrs);
                tvTotMints.setText("mins\n"+mins);
                time_price = per_minute == null ? 0f : i *  Float.parseFloat(per_minute);
                putPriceWithDecimal( String.valueOf( base_price_value + distance_price + time_price ), tvTotalPrice );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        } );
        // ID and TOKEN are the values MobileActivity commits after a status 200 login; an absent
        // key gives an empty string, which is still sent as a header.
        SharedPreferences saprf = getSharedPreferences( MobileActivity.sharedLog, Context.MODE_PRIVATE );
        String id = saprf.getString( "ID", "" );
        String token = saprf.getString( "TOKEN", "" );
        getCharges( id, token );
    }


    /**
     * Posts a request with no parameters for the flexi charges, identifying the user through the
     * User-ID header (id) and the User-Agent header (token). The loading dialog shown here is
     * cancelled in both listeners, and a successful body goes on to getChargesResponse.
     */
    public void getCharges( String id, String token ) {
        ProgressUtils.showLoadingDialog( FareCalculatorActivity.this );
        try {
            StringRequest stringRequest = new StringRequest( Request.Method.POST, "https://carhire.example/masterpanel/api/api/get_flexi_charges",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse( String response ) {
                            ProgressUtils.cancelLoading();
                            getChargesResponse( response );
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError volleyError ) {
                            ProgressUtils.cancelLoading();
                            String msg = volleyError.getMessage();
                            // NoConnectionError is a subclass of Volley's NetworkError, so it must
                            // be tested first to get its own message; any other error keeps
                            // getMessage(), and the "" + below turns a null message into the text
                            // "null" instead of throwing.
                            if (volleyError instanceof NoConnectionError) {
                                msg = "No Internet Connection";
                            } else if (volleyError instanceof ServerError) {
                                msg = "Server Error";
                            } else if (volleyError instanceof NetworkError) {
                                msg = "Network Error";
                            }


                            Toast.makeText( FareCalculatorActivity.this, "" + msg, Toast.LENGTH_SHORT ).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put( "Client-Service", "frontend-client" );
                    headers.put( "Auth-Key", "YOUR_AUTH_KEY" );
                    headers.put( "Content-Type", "application/json" );
                    headers.put( "User-ID", id );
                    headers.put( "User-Agent", token );
                    return headers;
                }

            };
            // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy( new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ) );
            // A new request queue is created on every call.
            RequestQueue requestQueue = Volley.newRequestQueue( this );
            requestQueue.add( stringRequest );
        } catch (Exception ex) {
        }


    }


    /**
     * Expects a JSON object whose flexi_detail holds base_price, per_km and per_minute readable by
     * getString; bad JSON or a missing key raises JSONException, which is printed and otherwise
     * ignored.
     */
    private void getChargesResponse( String strResponse ) {
        JSONObject chargesResponse = null;
        try {
            chargesResponse = new JSONObject( strResponse );
            JSONObject flexi_detail = chargesResponse.getJSONObject( "flexi_detail" );

            base_price = flexi_detail.getString( "base_price" );
            per_km = flexi_detail.getString( "per_km" );
            per_minute = flexi_detail.getString( "per_minute" );

            // Parsed once and kept as a float, unlike the per-km and per-minute rates, which the
            // listeners parse again on every move.
            base_price_value = Float.parseFloat( base_price );
            putPriceWithDecimal( base_price, text_base_Price );
            putPriceWithDecimal( per_km, text_perkm_Price );
            putPriceWithDecimal( per_minute, text_permin_Price );
            // the seek bars may have been moved before the rates came
            distance_price = seekBarDistance.getProgress() * Float.parseFloat( per_km );
            time_price = seekBarDuration.getProgress() * Float.parseFloat( per_minute );
            putPriceWithDecimal( String.valueOf( base_price_value + distance_price + time_price ), tvTotalPrice );


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    // Shows the amount with the rupee sign, padded or rounded to two decimals
    private void putPriceWithDecimal(String amount, TextView tv) {
        // Only the part after the first point decides the format: "12.5" gets a zero appended as
        // ₹12.50, "12.05" has two digits including a 0 and is shown as is, "12.34" and "12.3456"
        // go through DecimalFormat as ₹12.34 and ₹12.35, and "40" with no point becomes ₹40.00.
        String pointValueText = "";
        if (amount.contains( "." )) {
            String pointSplit[] = amount.split( "\\." );
            int index = 0;
            // The loop acts only on the second piece, so any text after a second point is ignored.
            for (String item : pointSplit) {
                index++;
                if (index == 2) {
                    if (item.length() == 1) {
                        pointValueText = amount + 0;
                        tv.setText( "₹" + pointValueText );
                    } else if (item.length() == 2) {
                        if (item.contains( "0" )) {
                            tv.setText( "₹" + amount );
                        } else {
                            // Pattern "0.00" keeps at least one integer digit and exactly two
                            // decimals, rounding the parsed float.
                            DecimalFormat format = new DecimalFormat( "0.00" );
                            format.setMaximumFractionDigits( 2 );


                            pointValueText = format.format( Float.parseFloat( amount ) );
                            tv.setText( "₹" + pointValueText );
                        }
                    } else {
                        DecimalFormat format = new DecimalFormat( "0.00" );
                        format.setMaximumFractionDigits( 2 );
                        pointValueText = format.format( Float.parseFloat( amount ) );
                        tv.setText( "₹" + pointValueText );
                    }
                }
            }
        } else {
            tv.setText( "₹" + amount + ".00" );
        }
    }
}
