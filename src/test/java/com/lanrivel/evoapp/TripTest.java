/*
 * Robolectric tests of My Trips and a trip's detail screen against the stub server, checking the
 * bill's figures, coupons, cancelling, start requests and paying from the wallet. openTrip opens
 * the list, taps a row and waits for a button that only shows once the bill is in, then leaves
 * trips and detail for the test to use. Extra bookings, payments and admin actions are made
 * through the API beforehand. setLocalHour moves the JVM's default time zone to give the local
 * hour a test needs, and restoreZone puts the saved zone back after each test.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivel.evoapp.Activity.MyTripActivity;
import com.lanrivel.evoapp.Activity.MyTripDetailActivity;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: my trips, and a trip's detail (bill, ride requests, cancel, coupons, wallet payment). */
public class TripTest extends AppTestBase {
    /**
     * The JVM default zone, captured before any test moves it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MyTripActivity trips;
    private MyTripDetailActivity detail;

    @Before
    public void loggedIn() {
        logIn(DEMO_ID);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * rows is how many trips to wait for. The demo customer has one trip, and each added booking
     * adds another at position 0. shownButton is the button whose visibility marks the bill as
     * loaded.
     */
    private void openTrip(int rows, int position, int shownButton) {
        trips = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        RecyclerView list = trips.findViewById(R.id.recycler);
        waitUntil("trips", () -> list.getChildCount() == rows);
        HomeTest.tap(list, position);
        detail = Robolectric.buildActivity(MyTripDetailActivity.class, shadowOf(trips).getNextStartedActivity()).setup().get();
        waitUntil("the bill", () -> visible(shownButton));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        // Looks ids up under the detail's content view.
        return text(detail.findViewById(android.R.id.content), id);
    }

    private boolean visible(int id) {
        return detail.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String booking(String id) throws Exception {
        return api("get_booking_details", "{\"booking_id\":\"" + id + "\"}");
    }

    /**
     * Adds a booking of the given type for the demo customer; the tests use "2" for a Daily
     * booking.
     */
    private void addBooking(String type) throws Exception {
        api("add_booking", "{\"customer_id\":\"1\",\"booking_type\":\"" + type + "\",\"check_list\":\"1\"}");
    }

    /**
     * Clears toasts just before Apply, so each check sees only that attempt's reply.
     */
    private void applyCoupon(String code) {
        detail.findViewById(R.id.txtApplyCoupon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editCode)).setText(code);
        ShadowToast.reset();
        dialog.findViewById(R.id.textApply).performClick();
    }

    /**
     * Chooses the EvoCash option in the pay dialog, which takes the bill from the wallet balance.
     */
    private void payFromWallet() {
        ShadowToast.reset();
        detail.findViewById(R.id.btnStartPayNow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioEvoCash).performClick();
        dialog.findViewById(R.id.textPayNow).performClick();
    }

    /**
     * Picks an offset in −12..11 hours so that the UTC hour plus the offset equals hour. For
     * example, hour 12 at 20:00 UTC gives floorMod(4, 24) − 12 = −8, so GMT−08:00 and a local time
     * of 12:00. "%+03d" prints a signed two-digit hour such as -08 or +05.
     */
    private static void setLocalHour(int hour) {
        int offset = Math.floorMod(hour - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void tripListOpensTheBill() {
        trips = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        RecyclerView list = trips.findViewById(R.id.recycler);
        waitUntil("trips", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("10:15 AM 04-05-2024", text(row, R.id.textStrDateTime));
        assertEquals("Koramangala Hub, 80 Feet Road, Koramangala, Bengaluru", text(row, R.id.textTripAddress));
        assertEquals("₹138.06", text(row, R.id.textTripPrice));
        assertEquals("Flexi", text(row, R.id.textTripType));

        openTrip(1, 0, R.id.btnStartPayNow);
        // Opening a detail stores the booking id and the screen it came from in the holdId
        // preferences.
        SharedPreferences hold = context().getSharedPreferences("holdId", 0);
        assertEquals("1", hold.getString("id", ""));
        assertEquals("MyTripActivity", hold.getString("base_activity", ""));
        assertEquals("Booking ID : 1", text(R.id.textBookingId));
        assertEquals("₹25.00", text(R.id.textBasePrice));
        assertEquals("₹22.00", text(R.id.textKmFare));
        assertEquals("₹10.00", text(R.id.textSeconHelCharge));
        // Taxed at 9%, a subtotal of 117 gives 10.53, and the net adds that twice: 117 + 2 × 10.53
        // = 138.06.
        assertEquals("₹117.00", text(R.id.textSubTotal));
        assertEquals("₹10.53", text(R.id.textCgst));
        assertEquals("₹138.06", text(R.id.textNetAmount));
        assertTrue(visible(R.id.linearContainCoupon));
        assertTrue(!visible(R.id.btnStartRequestNow));
    }

    @Test
    public void percentCouponIsCheckedByTheServerAndCutsWhatIsPaid() throws Exception {
        openTrip(1, 0, R.id.btnStartPayNow);
        applyCoupon("");
        // An empty code is caught before any request is sent.
        assertEquals("Enter Coupon Code", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        applyCoupon("DAILY50");
        // DAILY50 is refused for this trip, and the total is untouched.
        waitForToast("Invalid coupon code");
        assertEquals("₹138.06", text(R.id.textNetAmount));

        applyCoupon("FLEXI10");
        waitUntil("the discount", () -> visible(R.id.linearShowDiscount));
        // 10% of the 117 subtotal is 11.7. Tax on the remaining 105.30 at 9% is 9.477, shown as
        // 9.48, and 105.30 + 2 × 9.477 = 124.254 is shown as ₹124.25.
        assertEquals("₹ 11.7 OFF", text(R.id.textShowDiscount));
        assertEquals("₹9.48", text(R.id.textSgst));
        assertEquals("₹124.25", text(R.id.textNetAmount));
        // A 130 top-up (purpose 2) funds the wallet, and paying 124.25 leaves 5.75.
        api("add_payment", "{\"customer_id\":\"1\",\"payment_purpose\":\"2\",\"amount\":\"130\",\"transaction_id\":\"T1\"}");
        payFromWallet();
        waitForToast("Payment successful");
        assertTrue(booking("1").contains("\"net_amount\":\"124.25\""));
        assertTrue(api("get_wallet", "{\"customer_id\":\"1\"}").contains("\"amount\":\"5.75\""));
    }

    @Test
    public void flatCouponThenCancelOfADailyBooking() throws Exception {
        addBooking("2");
        // The new Daily booking is row 0 and shows Cancel Booking as well as Pay Now.
        openTrip(2, 0, R.id.btnCancelBooking);
        assertTrue(visible(R.id.btnStartPayNow));
        // Daily bill: 399 × 1.18 = 470.82. The flat 50 takes the subtotal to 349, and 349 × 1.18 =
        // 411.82.
        assertEquals("₹399.00", text(R.id.textSubTotal));
        assertEquals("₹470.82", text(R.id.textNetAmount));
        applyCoupon("DAILY50");
        waitUntil("the discount", () -> visible(R.id.linearShowDiscount));
        assertEquals("₹ 50 OFF", text(R.id.textShowDiscount));
        assertEquals("₹349.00", text(R.id.textSubTotal));
        assertEquals("₹411.82", text(R.id.textNetAmount));

        detail.findViewById(R.id.btnCancelBooking).performClick();
        waitForToast("Booking Cancel Successfully");
        assertTrue(detail.isFinishing());
        // Cancelling closes the detail, and the server stores status 4.
        assertTrue(booking("2").contains("\"status\":\"4\""));
    }

    @Test
    public void startRequestOnlyFromSixToEleven() throws Exception {
        addBooking("1");
        openTrip(2, 0, R.id.btnStartRequestNow);
        assertTrue(!visible(R.id.btnStartPayNow));
        // At 03:00 local time, the request is refused with a toast alone.
        setLocalHour(3);
        // Counts the shown dialogs, so the refused tap can be shown to open none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        detail.findViewById(R.id.btnStartRequestNow).performClick();
        assertEquals("Start request from 8am to 10pm.", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // At noon the request goes through: the detail and the list close, and booking 2 moves to
        // status 5.
        setLocalHour(12);
        detail.findViewById(R.id.btnStartRequestNow).performClick();
        waitUntil("the detail to close", () -> detail.isFinishing());
        assertTrue(trips.isFinishing());
        assertTrue(booking("2").contains("\"status\":\"5\""));
    }

    /** Staff started the ride meanwhile: the server refuses the request and the screen stays. */
    @Test
    public void startRequestRefusedByTheServer() throws Exception {
        addBooking("1");
        openTrip(2, 0, R.id.btnStartRequestNow);
        // The admin starts the ride first, so the later request meets a state the server refuses.
        admin("start_ride", "{\"booking_id\":\"2\"}");
        setLocalHour(12);
        detail.findViewById(R.id.btnStartRequestNow).performClick();
        waitForToast("Not possible in this booking's state");
        assertTrue(!detail.isFinishing());
        assertTrue(!trips.isFinishing());
    }

    /** A booking the server no longer has: nothing to show, and no crash. */
    @Test
    public void unknownBookingShowsNothing() {
        // commit writes synchronously, so the detail built next without an intent reads id 99 from
        // the preferences.
        context().getSharedPreferences("holdId", 0).edit().putString("id", "99").commit();
        detail = Robolectric.buildActivity(MyTripDetailActivity.class).setup().get();
        // No change on screen marks the end of loading, so the test waits a fixed 2 seconds for
        // the replies.
        long end = System.currentTimeMillis() + 2000;
        waitUntil("the answers", () -> System.currentTimeMillis() > end);
        assertTrue(!visible(R.id.btnStartPayNow) && !visible(R.id.btnStartRequestNow));
    }

    /** A paid Daily booking whose start was requested, open at its detail. */
    private void openStartRequestedDailyTrip() throws Exception {
        addBooking("2");
        // 470.82 is the Daily booking's full net amount, paid against booking 2 (purpose 1) before
        // its start is requested.
        api("add_payment", "{\"customer_id\":\"1\",\"booking_id\":\"2\",\"payment_purpose\":\"1\",\"amount\":\"470.82\",\"transaction_id\":\"T1\"}");
        api("start_ride_request", "{\"booking_id\":\"2\"}");
        openTrip(2, 0, R.id.btnCancelRequest);
    }

    @Test
    public void cancelStartRequestOfAPaidDailyBooking() throws Exception {
        openStartRequestedDailyTrip();
        // Cancelling puts booking 2 back to status 1, and the Start button returns.
        detail.findViewById(R.id.btnCancelRequest).performClick();
        waitUntil("the start button", () -> visible(R.id.btnStartRequestNow));
        assertTrue(!visible(R.id.btnCancelRequest));
        assertTrue(booking("2").contains("\"status\":\"1\""));
    }

    /** Offline, a cancel of the start request closes its wait dialog. */
    @Test
    public void cancelStartRequestOffline() throws Exception {
        openStartRequestedDailyTrip();
        server.close();
        detail.findViewById(R.id.btnCancelRequest).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // With the server closed, the wait dialog still closes and the Cancel Request button
        // stays.
        waitUntil("the wait dialog to close", () -> !wait.isShowing());
        assertTrue(visible(R.id.btnCancelRequest));
    }

    @Test
    public void walletPaysOnlyWithEnoughBalance() throws Exception {
        openTrip(1, 0, R.id.btnStartPayNow);
        // An empty wallet cannot cover 138.06.
        payFromWallet();
        waitForToast("Not sufficient balance");
        api("add_payment", "{\"customer_id\":\"1\",\"payment_purpose\":\"2\",\"amount\":\"100\",\"transaction_id\":\"T1\"}");
        payFromWallet();
        // 100 is still short.
        waitForToast("Not sufficient balance");
        api("add_payment", "{\"customer_id\":\"1\",\"payment_purpose\":\"2\",\"amount\":\"100\",\"transaction_id\":\"T2\"}");
        payFromWallet();
        // 200 covers it, leaving 200 − 138.06 = 61.94, and the detail closes.
        waitForToast("Payment successful");
        assertTrue(detail.isFinishing());
        assertTrue(api("get_payment", "{\"booking_id\":\"1\"}").contains("\"Payment_Status\":\"1\""));
        assertTrue(api("get_wallet", "{\"customer_id\":\"1\"}").contains("\"amount\":\"61.94\""));
    }
}
