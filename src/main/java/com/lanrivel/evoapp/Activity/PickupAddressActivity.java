/*
 * Lets the user complete a parcel's pickup or drop address. The search text goes to the Google
 * Geocoding web service, and the first match, with its latitude and longitude and the typed flat,
 * street, landmark and contact, is written to DeliveryFragment's static fields before the screen
 * closes. The "address_for" extra picks the set of fields: "To" fills the destination fields, and
 * any other value fills the source fields. Saving requires a contact number, and a failed lookup
 * keeps the screen open.
 */
package com.lanrivel.evoapp.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanrivel.evoapp.Fragment.DeliveryFragment;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.RequestUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the "From" or "To" address of a parcel: the address is looked up with Google's Geocoding
 * web service and goes, with its coordinates, into DeliveryFragment's address fields.
 */
public class PickupAddressActivity extends AppCompatActivity {
    /**
     * These are read only when a lookup succeeds, so they reflect the text at response time, not
     * at the save click.
     */
    private EditText edtSearchAddress, edtFlatNo, edtStreetName, edtLandmark, edtContactNo;
    /**
     * Shown as the screen title and compared with "To" in setAddress. It is null when the extra is
     * absent, which selects the source fields.
     */
    private String addressFor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_address);
        ImageView pickupBack = findViewById(R.id.pickupBack);
        TextView textAddressFor = findViewById(R.id.textAddressFor);
        edtSearchAddress = findViewById(R.id.edtSearchAddress);
        edtFlatNo = findViewById(R.id.edtFlatNo);
        edtStreetName = findViewById(R.id.edtStreetName);
        edtLandmark = findViewById(R.id.edtLandmark);
        edtContactNo = findViewById(R.id.edtContactNo);
        Button btnSaveAddress = findViewById(R.id.btnSaveAddress);

        addressFor = getIntent().getStringExtra("address_for");
        textAddressFor.setText(addressFor);
        // Prefills the search box; with no "address" extra the box starts empty.
        edtSearchAddress.setText(getIntent().getStringExtra("address"));

        pickupBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnSaveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the contact number is checked. An empty search text is still sent as an
                // empty address parameter.
                if (edtContactNo.getText().toString().trim().equals("")) {
                    Toast.makeText(PickupAddressActivity.this, "Enter Contact Number", Toast.LENGTH_SHORT).show();
                } else {
                    findAddress(edtSearchAddress.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Builds the geocoding URL, fetches it with Volley and, on success, fills the fields and
     * finishes. The address is URL-encoded, e.g. "12 Main St" becomes "12+Main+St", so spaces and
     * ampersands cannot break the query string.
     */
    public void findAddress(String address) {
        String url;
        try {
            url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8")
                    + "&key=" + getString(R.string.google_maps_key);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch does not run in
            // practice.
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray results = new JSONObject(response).getJSONArray("results");
                            // An empty results array means nothing matched. The toast keeps the
                            // screen open so the search text can be edited.
                            if (results.length() == 0) {
                                Toast.makeText(PickupAddressActivity.this, "Address not found", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only the first match is used; any others are ignored.
                            JSONObject result = results.getJSONObject(0);
                            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                            setAddress(result.getString("formatted_address"),
                                    String.valueOf(location.getDouble("lat")), String.valueOf(location.getDouble("lng")));
                            // Finish runs only after the fields are set, so DeliveryFragment sees
                            // the new address when it is back in front.
                            finish();
                        } catch (JSONException e) {
                            // A response without the expected geometry or formatted_address keys
                            // is only logged, and the screen stays open with no message.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors show the text from RequestUtils.errorMessage and
                        // keep the screen open.
                        Toast.makeText(PickupAddressActivity.this, RequestUtils.errorMessage(error), Toast.LENGTH_SHORT).show();
                    }
                });
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Creates a new queue for each lookup, so each save click starts its own queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Copies the current text of the four detail fields, together with the geocoded address and
     * coordinates, into one of DeliveryFragment's two field sets. The landmark goes into the
     * editable_address fields.
     */
    private void setAddress(String formattedAddress, String latitude, String longitude) {
        String flat = edtFlatNo.getText().toString().trim();
        String street = edtStreetName.getText().toString().trim();
        String landmark = edtLandmark.getText().toString().trim();
        String contact = edtContactNo.getText().toString().trim();
        // The literal comes first so that a null addressFor selects the source branch instead of
        // throwing.
        if ("To".equals(addressFor)) {
            DeliveryFragment.destination_address = formattedAddress;
            DeliveryFragment.dest_latitude = latitude;
            DeliveryFragment.dest_longitude = longitude;
            DeliveryFragment.dest_flat_num = flat;
            DeliveryFragment.dest_street_name = street;
            DeliveryFragment.dest_editable_address = landmark;
            DeliveryFragment.dest_contact = contact;
        } else {
            DeliveryFragment.source_address = formattedAddress;
            DeliveryFragment.src_latitude = latitude;
            DeliveryFragment.src_longitude = longitude;
            DeliveryFragment.flat_num = flat;
            DeliveryFragment.street_name = street;
            DeliveryFragment.editable_address = landmark;
            DeliveryFragment.contact = contact;
        }
    }
}
