/*
 * Runs a checkout for the amount and contact details in the intent, then writes the outcome,
 * transaction id and amount as strings to the preference file named by
 * MyTripDetailActivity.sharedBookingCred before finishing. Nothing is returned through an intent,
 * so only code that reads that file after this screen closes sees the outcome.
 */
package com.lanrivel.evoapp.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrivel.evoapp.PayUClasses.AppPreference;
import com.payu.checkout.PayUCheckout;

/**
 * Pays a trip's bill online. The result goes into MyTripDetailActivity.sharedBookingCred, which
 * MyTripDetailActivity reads when it comes back to the front.
 */
public class PayUMoneyActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreference appPreference = new AppPreference();
        final String transactionId = appPreference.newTransactionId();
        final double amount = getIntent().getDoubleExtra("amount", 0);
        PayUCheckout.pay(transactionId, amount, appPreference.getProductInfo(),
                getIntent().getStringExtra("name"), getIntent().getStringExtra("email"),
                getIntent().getStringExtra("phone"), new PayUCheckout.ResultListener() {
                    @Override
                    public void onResult(boolean paid) {
                        // All three values are strings: status is "true" or "false", and amount is
                        // the double's text, e.g. 150 gives "150.0".
                        SharedPreferences shared = getSharedPreferences(MyTripDetailActivity.sharedBookingCred, MODE_PRIVATE);
                        shared.edit()
                                .putString("status", String.valueOf(paid))
                                .putString("transaction_id", transactionId)
                                .putString("amount", String.valueOf(amount))
                                .commit();
                        // Finish runs after commit has written the file, so the screen behind sees
                        // the result when it comes back to the front.
                        finish();
                    }
                });
    }
}
