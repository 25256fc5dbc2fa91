/*
 * Signs a customer in by mobile number: the number is posted to the customer_login endpoint, and
 * its reply is kept while Firebase phone verification runs. setUpVerificatonCallbacks must build
 * verificationCallbacks before verifyPhoneNumber reads the field; each callback then reads the
 * saved reply, where status 204 leads to registration or OTP entry and status 200 saves ID and
 * TOKEN and calls saveDeviceId, whose reply picks HomeActivity or OTPActivity. The progress dialog
 * from getUserLogin is dismissed on errors, on a JSON failure or in saveDeviceId's listeners,
 * while the 204 paths leave by finishing the activity. The screen also requests camera, storage
 * and location permissions, and skips straight to HomeActivity when the Shared login flag is set.
 */
package com.lanrivel.evoapp.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.lanrivel.evoapp.Util.Shared;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MobileActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private EditText input_mobile;
    private Button btnMobileSub;
    ProgressDialog progressDialog;
    private Shared sharelog;
    /**
     * Name of the preferences file shared with other screens; FareCalculatorActivity reads ID and
     * TOKEN from it.
     */
    public static final String sharedLog = "mysharedLog";
    /**
     * Firebase instance token read in onCreate and sent as phone_id by saveDeviceId.
     */
    String deviceId;
    Handler timerHandler;
    /**
     * Rebuilt for each login attempt by setUpVerificatonCallbacks around that attempt's server
     * reply.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Filled in by onCodeSent and passed on to OTPActivity as the verification_code extra.
     */
    private String phoneVerificationId;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_mobile );
        timerHandler = new Handler();
        deviceId = FirebaseInstanceId.getInstance().getToken();
        progressDialog = new ProgressDialog( MobileActivity.this, R.style.DialogTheme );
        sharelog = new Shared( this.getApplicationContext() );
        input_mobile = findViewById( R.id.input_mobile );
        btnMobileSub = findViewById( R.id.btn_mobile_sub );
        // A set login flag, written in saveDeviceId's "0" path, skips this screen; the return
        // keeps the listener and the permission request from being set up on an activity that is
        // finishing.
        if (sharelog.readLoginStatud()) {
            Intent intent = new Intent( MobileActivity.this, HomeActivity.class );
            startActivity( intent );
            finish();
            return;
        }
        btnMobileSub.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                String mobile = input_mobile.getText().toString();
                // Only empty input and fewer than 10 characters are rejected, and longer input
                // passes; the +91 prefix turns a 10-digit entry into the full international form
                // passed to both the server and phone verification.
                if (mobile.equals( "" )) {
                    Toast.makeText( MobileActivity.this, "Enter Mobile Number", Toast.LENGTH_SHORT ).show();
                } else if (mobile.length() < 10) {
                    Toast.makeText( MobileActivity.this, "Enter 10 Digit Mobile Number", Toast.LENGTH_SHORT ).show();
                } else {
                    mobile = "+91" + mobile;
                    getUserLogin( mobile );
                }
            }
        } );
        permission();
    }

    /**
     * With request code 123, EasyPermissions calls this method again once every permission in
     * perms is granted; it then finds them all present and does nothing.
     */
    @AfterPermissionGranted(123)
    public void permission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

        if (EasyPermissions.hasPermissions( this, perms )) {
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions( this, "We need permissions because this and that",
                    123, perms );

        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        // Hands the result to EasyPermissions, which reports it through onPermissionsGranted or
        // onPermissionsDenied and re-runs the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult( requestCode, permissions, grantResults, this );
    }

    @Override
    public void onPermissionsGranted( int requestCode, List<String> perms ) {

    }

    @Override
    public void onPermissionsDenied( int requestCode, List<String> perms ) {
        // A permanently denied permission can no longer be requested from the system dialog, so
        // the user is pointed to the app settings instead.
        if (EasyPermissions.somePermissionPermanentlyDenied( this, perms )) {
            new AppSettingsDialog.Builder( this ).build().show();

        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

    }

    /**
     * Posts the prefixed number as a JSON body; the dialog is made non-cancelable so it stays
     * until a later step dismisses it.
     */
    public void getUserLogin( final String mobile ) {
        progressDialog.setCancelable( false );
        progressDialog.setMessage( "Please Wait....." );
        progressDialog.show();
        try {
            StringRequest stringRequest = new StringRequest( Request.Method.POST, "https://carhire.example/masterpanel/api/api/customer_login",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse( String response ) {
                            // Order matters: verifyPhoneNumber takes verificationCallbacks as it
                            // is at the call, so the callbacks holding this reply must be built
                            // first. The code times out after 60 seconds, and the dialog stays up
                            // through verification.
                            setUpVerificatonCallbacks( response, mobile );
                            PhoneAuthProvider.getInstance().verifyPhoneNumber( mobile, 60L, TimeUnit.SECONDS, MobileActivity.this, verificationCallbacks );
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError volleyError ) {
                            progressDialog.dismiss();
                            // Tested in this order because NoConnectionError extends NetworkError;
                            // other errors keep Volley's own message.
                            String msg = volleyError.getMessage();
                            if (volleyError instanceof NoConnectionError) {
                                msg = "No Internet Connection";
                            } else if (volleyError instanceof ServerError) {
                                msg = "Server Error";
                            } else if (volleyError instanceof NetworkError) {
                                msg = "Network Error";
                            }


                            Toast.makeText( MobileActivity.this, "" + msg, Toast.LENGTH_SHORT ).show();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // JSONObject.quote escapes and wraps the number in quotes, giving
                    // {"contact_number":"+91..."}; since getBody is overridden, the empty
                    // getParams map plays no part in the body.
                    String body = "{\"contact_number\":" + JSONObject.quote( mobile ) + "}";
                    return body.getBytes();
                }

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
                    return headers;
                }
            };
            // 30-second timeout per attempt with Volley's default retries and backoff.
            stringRequest.setRetryPolicy( new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ) );
            RequestQueue requestQueue = Volley.newRequestQueue( this );
            requestQueue.add( stringRequest );
        } catch (Exception ex) {
        }
    }


    /**
     * Both callbacks close over result and mobile, so they act on the reply from this attempt's
     * customer_login request.
     */
    private void setUpVerificatonCallbacks( final String result, final String mobile ) {

        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    // Runs when Firebase verifies the number without a typed code. Status 204 goes
                    // to RegisterActivity; status 200 calls saveDeviceId with "0", leading to
                    // HomeActivity. Any other status writes nothing, since commit is reached only
                    // in those two branches.
                    @Override
                    public void onVerificationCompleted( PhoneAuthCredential credential ) {
                        SharedPreferences saprf = getSharedPreferences( sharedLog, Context.MODE_PRIVATE );
                        SharedPreferences.Editor preferenceEditor = saprf.edit();
                        preferenceEditor.putString( "MOBILE_NO", String.valueOf( mobile ) );
                        try {
                            JSONObject jsonObject = new JSONObject( result );
                            int status = jsonObject.getInt( "status" );
                            if (status == 204) {
                                preferenceEditor.putString( "LOGIN_STATUS", String.valueOf( status ) );
                                // commit writes synchronously, so LOGIN_STATUS is on disk before
                                // the next screen starts.
                                preferenceEditor.commit();
                                Intent intent = new Intent( MobileActivity.this, RegisterActivity.class );

                                startActivity( intent );
                                finish();
                            } else if (status == 200) {
                                String response_id = jsonObject.getString( "id" );
                                String token = jsonObject.getString( "token" );
                                // The request is only queued here and Volley delivers its reply on
                                // the main thread after this callback returns, so ID and TOKEN are
                                // committed before saveDeviceId's listener opens the next screen.
                                // The "0" path does not read phoneVerificationId, so onCodeSent
                                // need not have run.
                                saveDeviceId( response_id, phoneVerificationId, "0" );
                                preferenceEditor.putString( "LOGIN_STATUS", String.valueOf( status ) );
                                preferenceEditor.putString( "ID", response_id );
                                preferenceEditor.putString( "TOKEN", token );
                                preferenceEditor.commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onVerificationFailed( FirebaseException e ) {
                        progressDialog.dismiss();

                        Toast.makeText( MobileActivity.this, "exceptions " + e, Toast.LENGTH_LONG ).show();

                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            Toast.makeText( MobileActivity.this, "Invalid credential:", Toast.LENGTH_SHORT ).show();

                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            Toast.makeText( MobileActivity.this, "SMS Quota exceeded.", Toast.LENGTH_SHORT ).show();


                        }
                    }

                    @Override
                    public void onCodeSent( String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken ) {
                        // Stored before the status check so both the 204 branch below and
                        // saveDeviceId's "1" path can pass it on as verification_code.
                        phoneVerificationId = verificationId;
                        resendToken = forceResendingToken;

                        SharedPreferences saprf = getSharedPreferences( sharedLog, Context.MODE_PRIVATE );
                        SharedPreferences.Editor preferenceEditor = saprf.edit();
                        preferenceEditor.putString( "MOBILE_NO", String.valueOf( mobile ) );
                        try {
                            JSONObject jsonObject = new JSONObject( result );
                            int status = jsonObject.getInt( "status" );
                            // Same status split as onVerificationCompleted, but both branches end
                            // at OTPActivity: 204 directly, 200 after saveDeviceId with "1" has
                            // sent the device token.
                            if (status == 204) {
                                preferenceEditor.putString( "LOGIN_STATUS", String.valueOf( status ) );
                                preferenceEditor.commit();
                                Intent intent = new Intent( MobileActivity.this, OTPActivity.class );
                                intent.putExtra( "verification_code", phoneVerificationId );

                                startActivity( intent );
                                finish();
                            } else if (status == 200) {
                                String response_id = jsonObject.getString( "id" );
                                String token = jsonObject.getString( "token" );
                                saveDeviceId( response_id, phoneVerificationId, "1" );
                                preferenceEditor.putString( "LOGIN_STATUS", String.valueOf( status ) );
                                preferenceEditor.putString( "ID", response_id );
                                preferenceEditor.putString( "TOKEN", token );
                                preferenceEditor.commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }

                };
    }

    /**
     * Posts customer_id and the device token, then routes by verifStatus: "0" sets the login flag
     * and opens HomeActivity, "1" opens OTPActivity with the verification id. The reply body is
     * not read, so any successful reply routes the same way, while an error only dismisses the
     * dialog and leaves the user here.
     */
    public void saveDeviceId( final String response_id, final String phoneVerificationId, final String verifStatus ) {


        try {
            StringRequest stringRequest = new StringRequest( Request.Method.POST, "https://carhire.example/masterpanel/api/api/update_customer_phoneid",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse( String response ) {
                            progressDialog.dismiss();
                            if (verifStatus.equals( "0" )) {
                                Intent intent = new Intent( MobileActivity.this, HomeActivity.class );
                                sharelog.writeLoginStatus( true );
                                startActivity( intent );
                                finish();
                            } else if (verifStatus.equals( "1" )) {
                                Intent intent = new Intent( MobileActivity.this, OTPActivity.class );
                                intent.putExtra( "verification_code", phoneVerificationId );
                                startActivity( intent );
                                finish();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError volleyError ) {
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {


                    // phone_id comes from the deviceId field set in onCreate, not from a
                    // parameter; both values are quoted and escaped by JSONObject.quote.
                    String body = "{" + "\"customer_id\":" + JSONObject.quote( response_id )
                            + ",\"phone_id\":" + JSONObject.quote( deviceId ) + "}";
                    return body.getBytes();
                }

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
                    return headers;
                }
            };
            stringRequest.setRetryPolicy( new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ) );
            RequestQueue requestQueue = Volley.newRequestQueue( this );
            requestQueue.add( stringRequest );
        } catch (Exception ex) {
        }


    }

}
