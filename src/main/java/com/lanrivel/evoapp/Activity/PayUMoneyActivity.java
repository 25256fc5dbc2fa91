/*
 * Runs a checkout for the amount and contact details in the intent, then starts WalletActivity
 * with the outcome, transaction id and amount as extras and finishes itself. The wallet screen
 * therefore decides what to do with both success and failure.
 */
package com.lanrivel.evoapp.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrivel.evoapp.PayUClasses.AppPreference;
import com.payu.checkout.PayUCheckout;

/** Adds money to the wallet: takes the payment online, then hands the result to WalletActivity. */
public class PayUMoneyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreference appPreference = new AppPreference();
        final String transactionId = appPreference.newTransactionId();
        // Defaults to 0 when the launching intent has no "amount" extra.
        final double amount = getIntent().getDoubleExtra("amount", 0);
        PayUCheckout.pay(transactionId, amount, appPreference.getProductInfo(),
                getIntent().getStringExtra("name"), getIntent().getStringExtra("email"),
                getIntent().getStringExtra("phone"), new PayUCheckout.ResultListener() {
                    @Override
                    public void onResult(boolean paid) {
                        Intent intent = new Intent(PayUMoneyActivity.this, WalletActivity.class);
                        // Passed as a boolean extra, whereas PayUMoneyActivity2 stores the same
                        // outcome as the text "true" or "false".
                        intent.putExtra("status", paid);
                        intent.putExtra("transaction_id", transactionId);
                        intent.putExtra("amount", amount);
                        // A new WalletActivity is started for both outcomes rather than returning
                        // to the screen that launched this one.
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
