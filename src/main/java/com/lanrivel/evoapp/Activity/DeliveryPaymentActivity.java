/*
 * Starts a checkout for the amount and contact details in the launching intent. When the result
 * arrives, it either stores the transaction id and amount in DeliveryFragment's static payment
 * fields or shows a failure toast. The activity has no layout of its own and finishes after either
 * outcome, so the screen that launched it comes back to the front.
 */
package com.lanrivel.evoapp.Activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrivel.evoapp.Fragment.DeliveryFragment;
import com.lanrivel.evoapp.PayUClasses.AppPreference;
import com.payu.checkout.PayUCheckout;

/**
 * Pays an accepted parcel online. On success DeliveryFragment.onResume records the payment from
 * the statics set here.
 */
public class DeliveryPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreference appPreference = new AppPreference();
        final String transactionId = appPreference.newTransactionId();
        // An intent without an "amount" extra reads as 0, and that 0 goes to the checkout as is.
        final double amount = getIntent().getDoubleExtra("amount", 0);
        PayUCheckout.pay(transactionId, amount, appPreference.getProductInfo(),
                getIntent().getStringExtra("name"), getIntent().getStringExtra("email"),
                getIntent().getStringExtra("phone"), new PayUCheckout.ResultListener() {
                    @Override
                    public void onResult(boolean paid) {
                        if (paid) {
                            // Status 1 marks a paid parcel. A failed payment leaves all three
                            // fields as they were, including any values from an earlier success.
                            DeliveryFragment.parcel_payment_Status = 1;
                            DeliveryFragment.parcel_transaction_id = transactionId;
                            DeliveryFragment.parcel_amount = amount;
                        } else {
                            Toast.makeText(DeliveryPaymentActivity.this, "Payment Failure", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
    }
}
