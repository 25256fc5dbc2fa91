/*
 * Robolectric tests of online payment: topping up the wallet and paying a trip's bill through the
 * PayU checkout screens, checking both the screens and what the server records.
 * Checkout.answerPaid chooses whether the checkout reports success; it is reset to false after
 * each test, so a test sees failures until it flips it. The tests replay the intents the screens
 * start and use api calls to confirm that only paid attempts change the wallet or the booking.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivel.evoapp.Activity.MyTripActivity;
import com.lanrivel.evoapp.Activity.MyTripDetailActivity;
import com.lanrivel.evoapp.Activity.PayUMoneyActivity;
import com.lanrivel.evoapp.Activity.PayUMoneyActivity2;
import com.lanrivel.evoapp.Activity.WalletActivity;
import com.payu.checkout.Checkout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 11, online payments: adding money to the wallet, paying a trip's bill. */
public class PaymentTest extends AppTestBase {
    /**
     * Kept across helpers. trips is the list the detail was opened from, and detail is a
     * controller so tests can pause and resume the detail screen.
     */
    private MyTripActivity trips;
    private ActivityController<MyTripDetailActivity> detail;

    @Before
    public void loggedIn() {
        logIn(DEMO_ID);
    }

    /**
     * Puts the checkout back to answering unpaid, so later tests start from failure.
     */
    @After
    public void unpaid() {
        Checkout.answerPaid(false);
    }

    private static String walletPrice(WalletActivity wallet) {
        return ((TextView) wallet.findViewById(R.id.textWalletPrice)).getText().toString();
    }

    /** Add money: the dialog, the checkout, and the wallet screen it returns to. */
    private WalletActivity addMoney(WalletActivity wallet, String amount) {
        return Robolectric.buildActivity(WalletActivity.class, payOnline(wallet, amount)).setup().get();
    }

    /** The dialog and the checkout; returns the intent that brings the wallet screen back. */
    private Intent payOnline(WalletActivity wallet, String amount) {
        // Pay Now starts PayUMoneyActivity and finishes the wallet. The checkout then starts
        // WalletActivity again with the amount as a double extra, and that intent is returned
        // without being replayed.
        wallet.findViewById(R.id.linearPayuMoney).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editAmount)).setText(amount);
        dialog.findViewById(R.id.textPayNow).performClick();
        Intent checkout = shadowOf(wallet).getNextStartedActivity();
        assertEquals(PayUMoneyActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(wallet.isFinishing());
        PayUMoneyActivity payU = Robolectric.buildActivity(PayUMoneyActivity.class, checkout).setup().get();
        Intent back = shadowOf(payU).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Double.parseDouble(amount), back.getDoubleExtra("amount", 0), 0);
        return back;
    }

    @Test
    public void walletTopUpCountsOnlyWhenPaid() throws Exception {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitUntil("the balance", () -> walletPrice(wallet).equals("₹0"));
        wallet.findViewById(R.id.linearPayuMoney).performClick();
        // An empty amount gives only a toast, and the dialog stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.textPayNow).performClick();
        assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editAmount)).setText(".");
        ShadowToast.reset();
        // A lone "." is rejected the same way, and no checkout is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.textPayNow).performClick();
        assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // With answerPaid still false, the returned wallet screen toasts a failure and the
        // server's wallet stays empty (status 0).
        WalletActivity failed = addMoney(wallet, "250");
        assertEquals("Payment Failure", ShadowToast.getTextOfLatestToast());
        waitUntil("the balance", () -> walletPrice(failed).equals("₹0"));
        assertTrue(api("get_wallet", "{\"customer_id\":\"1\"}").contains("\"status\":\"0\""));

        Checkout.answerPaid(true);
        // Now paid, the returned wallet screen posts the 250 and shows it as the balance.
        WalletActivity paid = addMoney(failed, "250");
        waitUntil("the new balance", () -> walletPrice(paid).equals("₹250"));
        assertTrue(api("get_wallet", "{\"customer_id\":\"1\"}").contains("\"amount\":\"250\""));

        // rotated, the screen is made again from the same intent: the payment is not sent twice
        Dialog shown = ShadowDialog.getLatestDialog();
        // Replaying the same intent with a saved-state bundle models a rotation. No new dialog and
        // an unchanged ₹250 show that the amount extra is not posted a second time.
        WalletActivity rotated = Robolectric.buildActivity(WalletActivity.class, paid.getIntent()).setup(new Bundle()).get();
        assertEquals(shown, ShadowDialog.getLatestDialog());
        waitUntil("the balance", () -> walletPrice(rotated).equals("₹250"));

        // paid, but the wallet could not be told: the user gets the transaction id
        Intent back = payOnline(rotated, "100");
        // The server is closed after the checkout but before the wallet screen is built, so the
        // top-up cannot reach it and the screen reports the transaction id instead.
        server.close();
        Robolectric.buildActivity(WalletActivity.class, back).setup();
        waitUntil("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("Payment not added to wallet. Transaction ID: EVO"));
    }

    /** Pays booking 1 online and brings the trip's detail back to the front. */
    private void payTripOnline() {
        // Clears old toasts, so a missing report reads as null.
        ShadowToast.reset();
        detail.get().findViewById(R.id.btnStartPayNow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioPayuMoney).performClick();
        dialog.findViewById(R.id.textPayNow).performClick();
        Intent checkout = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(PayUMoneyActivity2.class.getName(), checkout.getComponent().getClassName());
        // The checkout receives the bill's net amount, 138.06, and the customer's phone number.
        assertEquals(138.06, checkout.getDoubleExtra("amount", 0), 0);
        assertEquals("9876543210", checkout.getStringExtra("phone"));
        // The detail is paused and stopped while the checkout is in front, as it would be in the
        // app; the outcome is checked after restart, start and resume.
        detail.pause().stop();
        assertTrue(Robolectric.buildActivity(PayUMoneyActivity2.class, checkout).setup().get().isFinishing());
        detail.restart().start().resume();
    }

    private void openTrip() {
        trips = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        RecyclerView list = trips.findViewById(R.id.recycler);
        waitUntil("trips", () -> list.getChildCount() == 1);
        HomeTest.tap(list, 0);
        detail = Robolectric.buildActivity(MyTripDetailActivity.class, shadowOf(trips).getNextStartedActivity()).setup();
        // Pay Now only shows once the bill has loaded.
        waitUntil("the bill", () -> detail.get().findViewById(R.id.btnStartPayNow).isShown());
    }

    @Test
    public void tripPaidOnlineIsRecordedOnlyWhenPaid() throws Exception {
        openTrip();
        payTripOnline();
        // A failure leaves the detail open and the payment recorded as unpaid (status 0).
        assertEquals("Payment Failure", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.get().isFinishing());
        assertTrue(api("get_payment", "{\"booking_id\":\"1\"}").contains("\"Payment_Status\":\"0\""));

        Checkout.answerPaid(true);
        payTripOnline();
        // A paid checkout closes both the detail and the trip list, and records the full 138.06 as
        // paid.
        waitUntil("the detail to close", () -> detail.get().isFinishing());
        assertTrue(trips.isFinishing());
        assertTrue(api("get_payment", "{\"booking_id\":\"1\"}").contains("\"Payment_Status\":\"1\""));
        assertTrue(api("get_booking_details", "{\"booking_id\":\"1\"}").contains("\"amount_paid\":\"138.06\""));
    }

    /** A failed payment is reported once, not again each time the trip comes back to the front. */
    @Test
    public void failedPaymentIsNotReportedAgain() {
        openTrip();
        payTripOnline();
        assertEquals("Payment Failure", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // After another tap on the screen and another trip to the background and back, the failure
        // toast must not appear again.
        detail.get().findViewById(R.id.txtGetCoupon).performClick();
        detail.pause().stop().restart().start().resume();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
