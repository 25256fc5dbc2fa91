/*
 * Verifies a phone number with Firebase by turning the typed pin and a verification id into a
 * credential, signing in with it, and then routing the user by a stored login status. The
 * verification id first comes from the launching intent and is replaced whenever a resend delivers
 * a new one through onCodeSent. One Handler runs a one-second countdown runnable. The handler is
 * cleared before a new countdown starts, after a successful sign-in and in onDestroy, so stale
 * runnables stop posting. The submit button creates the progress dialog, and the sign-in
 * completion listener dismisses it.
 */
package com.lanrivel.evoapp.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.Shared;
import com.goodiebag.pinview.Pinview;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class OTPActivity extends AppCompatActivity {

    Pinview pinview;
    /**
     * Shared by every countdown runnable and by the cleanup calls;
     * removeCallbacksAndMessages(null) on it stops all of them at once.
     */
    Handler timerHandler;
    private Shared sharelog;
    /**
     * Read once in onCreate; only "204" and "200" lead to another screen after sign-in, and any
     * other value leaves the user here.
     */
    String login_status;
    TextView tvTimer;
    private Button btnResendOtp;
    FirebaseAuth Auth;
    /**
     * Null when the launching intent has no verification_code extra and no resend has completed
     * yet; submit then shows an error instead of building a credential.
     */
    private String phoneVerificationId;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    PhoneAuthProvider.ForceResendingToken resendToken;
    private Button btnOTPSub;
    /**
     * Created anew on each non-empty submit; the sign-in listener dismisses whichever dialog was
     * created last.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        sharelog = new Shared(getApplicationContext());
        timerHandler = new Handler();
        Auth = FirebaseAuth.getInstance();

        pinview = findViewById(R.id.pinview1);
        btnOTPSub = findViewById(R.id.btn_otp_sub);
        btnResendOtp = findViewById(R.id.btnResendOtp);
        tvTimer = findViewById(R.id.textOtpTimer);
        final SharedPreferences sharedPreferencesAddress = this.getSharedPreferences("mysharedLog", this.MODE_PRIVATE);
        // The empty default means a missing status matches neither branch in the sign-in listener.
        login_status = sharedPreferencesAddress.getString("LOGIN_STATUS", "");
        phoneVerificationId = getIntent().getStringExtra("verification_code");
        // Final so the resend listener can capture it; it is passed unchanged to
        // verifyPhoneNumber.
        final String mobile = sharedPreferencesAddress.getString("MOBILE_NO", "");

        btnOTPSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty pin does nothing at all: no dialog and no message.
                if (!pinview.getValue().equals("")) {
                    pd = new ProgressDialog(OTPActivity.this,R.style.DialogTheme);
                    pd.setMessage("Loading....");
                    pd.setCancelable(false);
                    pd.show();
                    String pinCode = pinview.getValue().toString();
                    // Without a verification id no credential can be built, so the non-cancelable
                    // dialog is dismissed at once rather than left on screen.
                    if (phoneVerificationId != null) {
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(phoneVerificationId, pinCode);
                        signInWithPhoneAuthCredential(credential);
                    } else {
                        pd.dismiss();
                        Toast.makeText(OTPActivity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first stops the running countdown, so two runnables never update the
                // label at the same time.
                timerHandler.removeCallbacksAndMessages(null);
                btnResendOtp.setVisibility(View.GONE);
                tvTimer.setVisibility(View.VISIBLE);
                otpTimer();
                resendOtp(mobile);
            }
        });
        // The first countdown starts with the screen, so the resend button only appears after 60
        // seconds.
        otpTimer();

    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        Auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            pd.dismiss();
                            // Stops the countdown so its runnable does not touch views after
                            // finish().
                            timerHandler.removeCallbacksAndMessages(null);
                            // 204 opens registration without writing a login flag; 200 marks the
                            // user as logged in through Shared before opening home.
                            if (login_status.equals("204")) {
                                Intent intent = new Intent(OTPActivity.this, RegisterActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            if (login_status.equals("200")) {
                                Intent intent = new Intent(OTPActivity.this, HomeActivity.class);
                                sharelog.writeLoginStatus(true);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Failures other than invalid credentials only dismiss the dialog,
                            // with no message.
                            pd.dismiss();
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(OTPActivity.this, "Credential is invalid", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Each call builds a new runnable with its own counters and posts it at once; it ticks once
     * per second until its counter reaches 60.
     */
    public void otpTimer() {
        Runnable runnable = new Runnable() {
            long totSecond = 60, increementTime = 0, difference;

            @Override
            public void run() {
                increementTime = increementTime + 1;

                // On the 60th run the label hides, the resend button shows, and no further post is
                // made.
                if (increementTime == totSecond) {
                    btnResendOtp.setVisibility(View.VISIBLE);
                    tvTimer.setVisibility(View.GONE);
                    timerHandler.removeCallbacksAndMessages(null);
                } else {
                    // On the first run increementTime is 1, so difference is (60 - 1) * 1000 =
                    // 59000 ms; the last label shown, on run 59, reads 00:01.
                    difference = (totSecond - increementTime) * 1000;
                    // Minutes minus whole hours and seconds minus whole minutes; for 59000 ms this
                    // gives 0 minutes and 59 seconds, formatted as 00:59.
                    String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(difference) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difference)), TimeUnit.MILLISECONDS.toSeconds(difference) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(difference)));

                    tvTimer.setText("Resending OTP in " + hms);
                    timerHandler.postDelayed(this, 1000);
                }
            }
        };
        // A delay of 0 makes the first label appear on the next message-loop pass instead of after
        // one second.
        timerHandler.postDelayed(runnable, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Removing callbacks first keeps queued runnables from updating views of a destroyed
        // activity.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Fresh callbacks are registered before the request so onCodeSent can replace
     * phoneVerificationId for the next submit; the 60-second timeout equals the countdown length.
     */
    public void resendOtp(String mobile) {
        setUpVerificatonCallbacks(mobile);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                mobile,
                60,
                TimeUnit.SECONDS,
                OTPActivity.this,
                verificationCallbacks);

    }

    private void setUpVerificatonCallbacks(String mobile) {
        Toast.makeText(this, "" + mobile, Toast.LENGTH_SHORT).show();
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    // Automatic completion is not acted on; sign-in happens only through the
                    // submit button.
                    @Override
                    public void onVerificationCompleted(
                            PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {

                        // Other failure types produce no message.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            Toast.makeText(OTPActivity.this, "Invalid credential:", Toast.LENGTH_SHORT).show();
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            Toast.makeText(OTPActivity.this, "SMS Quota exceeded.", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {
                        // Later submits build their credential from this new id.
                        phoneVerificationId = verificationId;
                        resendToken = token;
                    }
                };
    }
}
