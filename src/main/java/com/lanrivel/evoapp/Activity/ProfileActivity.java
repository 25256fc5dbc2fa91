/*
 * Fills a profile form from intent extras, then lets the user send edits to a customer-update
 * endpoint or log out. Both network calls are Volley StringRequests whose getBody builds a JSON
 * string by hand. They send the same client headers, use a 30-second timeout and create a new
 * request queue per call. Logout posts the device token, clears the stored booking id and the
 * login flag, stops HomeActivity's refresh handler and finishes HomeActivity through its static
 * reference. customerId and deviceId are fields so the request bodies built later can read them.
 */
package com.lanrivel.evoapp.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanrivel.evoapp.Util.Shared;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    private ImageView imgProfBack;
    private Button btnUpdateProf;
    private EditText edtFirstName,edtLastName,edtLicenceNo;
    private TextView editEmail,editMobile;
    private CircleImageView imgCustomer;
    SharedPreferences sharedPreferencesForBookingId;
    private Shared sharelog;
    LinearLayout lenearLogout;
    /**
     * Firebase instance token read in onCreate; it is sent as phone_id when the user logs out.
     */
    String deviceId;
    String customerId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Holds the Booking_id entry that logout removes.
        sharedPreferencesForBookingId = this.getSharedPreferences("sharedBookingId", MODE_PRIVATE);
        sharelog=new Shared(getApplicationContext());

        imgProfBack=findViewById(R.id.profBack);
        edtFirstName=findViewById(R.id.edtFirstName);
        edtLastName=findViewById(R.id.edtLastName);
        edtLicenceNo=findViewById(R.id.edtLicenceNo);
        imgCustomer = findViewById(R.id.myprofile_img);
        editEmail=findViewById(R.id.edtProfEmail);
        editMobile=findViewById(R.id.edtProfMobile);
        btnUpdateProf=findViewById(R.id.btnUpdateProf);
        lenearLogout = findViewById(R.id.lenearlogout);

        deviceId = FirebaseInstanceId.getInstance().getToken();

        final SharedPreferences sharedPreferencesAddress = this.getSharedPreferences("mysharedLog",this.MODE_PRIVATE);
        // Empty when no ID was stored; it is sent as-is in both request bodies.
        customerId = sharedPreferencesAddress.getString("ID", "");
        String cutomerName = getIntent().getStringExtra("name");
        String cutomerEmail = getIntent().getStringExtra("email");
        String cutomerMobile = getIntent().getStringExtra("mobile");
        // Starts as the raw extra; if it contains +91 that prefix is removed, so "+911234567890"
        // becomes "1234567890".
        String mob = getIntent().getStringExtra("mobile");
        if(cutomerMobile != null){
            if(cutomerMobile.contains("+91")){
                mob = cutomerMobile.replace("+91","");
            }
        }

        String customerImage = getIntent().getStringExtra("image");
        String customerAdharCard = getIntent().getStringExtra("aadhar_card");
        String customerDrivingLicence = getIntent().getStringExtra("drivig_lice");
        String driverlicenceno = getIntent().getStringExtra("driverlicenceno");
        String systemBaseUrl ="http://rentals.example/masterpanel/";
        String systemBaseLocalUrl ="http://203.0.113.10/~appuser/app/";

        // Only the first two space-separated words are used: "A B C" gives first name "A" and last
        // name "B", and "C" is dropped. A name without a space stays whole as the first name, and
        // lastName stays null.
        String firstName = cutomerName,lastName = null;
        if (cutomerName.contains(" ")){
            String[] fname = cutomerName.split(" ");
            for(int i = 0; i < fname.length; i++){
                if (i == 0){
                    firstName = fname[i];
                } else if (i == 1){
                    lastName = fname[i];
                }
            }
        }
        // An image extra equal to either base address means no picture was uploaded, so the
        // placeholder icon is shown.
        if (customerImage.equals(systemBaseUrl)) {
            imgCustomer.setImageResource(R.drawable.user_icon);
        } else if(customerImage.equals(systemBaseLocalUrl)){
            imgCustomer.setImageResource(R.drawable.user_icon);
        }
        else {
            // fit() scales the downloaded image to the view's measured size.
            Picasso.with(ProfileActivity.this)
                    .load(customerImage).fit()
                    .into(imgCustomer);
        }

        edtFirstName.setText(firstName);
        edtLastName.setText(lastName);
        editEmail.setText(cutomerEmail);
        editMobile.setText(mob);
        edtLicenceNo.setText(driverlicenceno);

        imgProfBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Values are read at click time, so any edits the user made are sent; email and mobile
        // come from their views' current text.
        btnUpdateProf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstname = edtFirstName.getText().toString();
                String email = editEmail.getText().toString();
                String mob = editMobile.getText().toString();
                String fName = edtFirstName.getText().toString();
                String sName = edtLastName.getText().toString();
                String licenceNo = edtLicenceNo.getText().toString();
                getUserUpdare(customerId,fName,sName,email,mob,licenceNo);
            }
        });
        lenearLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    /**
     * Shows a non-cancelable dialog that both listeners dismiss. On success the server's msg field
     * is shown as a toast. A response that is not JSON or has no msg only prints a stack trace.
     */
    public void getUserUpdare(final String custId, final String fName, final String sName, final  String email, final String mob, final String licenceNo){
        final ProgressDialog pd = new ProgressDialog(ProfileActivity.this);
        pd.setCancelable(false);
        pd.setMessage("Please Wait.....");
        pd.show();

        try{
            String url = "https://rentals.example/masterpanel/api/api/customer_update";
            StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    pd.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(ProfileActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                }
            }) {
                // Because getBody is overridden, Volley sends this string instead of encoding
                // getParams.
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // values are quoted and escaped so user input cannot alter the JSON structure
                    String body = "{"
                            +"\"id\":"+JSONObject.quote(custId)+","
                            +"\"first_name\":"+JSONObject.quote(fName)+","
                            +"\"last_name\":"+JSONObject.quote(sName)+","
                            +"\"email\":"+JSONObject.quote(email)+","
                            +"\"mobile\":"+JSONObject.quote(mob)+","
                            +"\"image\":"+"\""+""+"\","
                            +"\"aadhar_card\":"+"\""+""+"\","
                            +"\"driving_licence\":"+"\""+""+"\","
                            +"\"driving_licence_no\":"+JSONObject.quote(licenceNo)
                            +"}";
                    // getBytes uses the platform default charset, which on Android is UTF-8.
                    return body.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    // saveDeviceId sends the same three headers.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Client-Service","frontend-client");
                    headers.put("Auth-Key","AUTH_KEY_PLACEHOLDER");
                    headers.put("Content-Type","application/json");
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

            // A new queue is built for each request rather than shared across calls.
            RequestQueue rQueue = Volley.newRequestQueue(ProfileActivity.this);
            rQueue.add(sr);
        }catch (Exception e){

        }

    }

    /**
     * saveDeviceId only enqueues its request, so it runs on after these activities finish.
     * HomeActivity's static refreshHandler and home must already be set, which means HomeActivity
     * must have been created earlier.
     */
    public void logout(){
        saveDeviceId();
        Intent intent = new Intent(ProfileActivity.this, MobileActivity.class);
        startActivity(intent);
        // commit() writes synchronously, so the booking id is gone before the login flag is
        // cleared.
        sharedPreferencesForBookingId.edit().remove("Booking_id").commit();
        sharelog.writeLoginStatus(false);
        HomeActivity.refreshHandler.removeCallbacksAndMessages(null);
        HomeActivity.home.finish();
        finish();
    }

    /**
     * Both the response and any error are ignored; logout goes ahead whatever the outcome.
     */
    public void saveDeviceId() {
        try {

            String url = "https://rentals.example/masterpanel/api/api/update_customer_phoneid";

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The body holds only the customer id and the token read in onCreate.
                    String body = "{"
                            +"\"customer_id\":"+JSONObject.quote(customerId)+","
                            +"\"phone_id\":"+JSONObject.quote(deviceId)
                            +"}";
                    return body.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Client-Service","frontend-client");
                    headers.put("Auth-Key","AUTH_KEY_PLACEHOLDER");
                    headers.put("Content-Type","application/json");
                    return headers;
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };

            sr.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            RequestQueue rQueue = Volley.newRequestQueue(ProfileActivity.this);
            rQueue.add(sr);
        } catch (Exception e) {
        }

    }
}
