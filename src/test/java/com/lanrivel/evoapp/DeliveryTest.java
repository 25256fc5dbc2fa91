/*
 * Tests the parcel delivery flow from Home's Delivery tab. DeliveryFragment keeps the addresses,
 * coordinates, parcel type and payment state in static fields, so they are reset before each test
 * and read directly in assertions. Helpers pick addresses through PickupAddressActivity, choose
 * the package content in the bottom sheet, and book a parcel. Returning to Home is simulated by a
 * pause and resume, and the server is read through api() or changed through admin(). Checkout's
 * paid answer is set back to unpaid after each test.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.NetworkDispatcher;
import com.lanrivel.evoapp.Activity.DeliveryPaymentActivity;
import com.lanrivel.evoapp.Activity.HomeActivity;
import com.lanrivel.evoapp.Activity.PickupAddressActivity;
import com.lanrivel.evoapp.Fragment.DeliveryFragment;
import com.lanrivel.evoapp.Fragment.DeliveryTypeFragment;
import com.payu.checkout.Checkout;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Send a parcel from Home's Delivery tab. */
public class DeliveryTest extends AppTestBase {
    /**
     * The full address the geocoder gives for the search "Koramangala".
     */
    private static final String KORAMANGALA = "Koramangala, Bengaluru, Karnataka 560034, India";
    /**
     * The controller is kept so tests can pause, resume and recreate Home.
     */
    private ActivityController<HomeActivity> homeCtl;
    private HomeActivity home;

    @Before
    public void openDeliveryTab() {
        // These static fields outlive any screen. Resetting them gives each test empty addresses
        // and contacts, coordinates of "0", parcel type "0" and payment status 0.
        DeliveryFragment.source_address = DeliveryFragment.destination_address = "";
        DeliveryFragment.contact = DeliveryFragment.dest_contact = "";
        DeliveryFragment.src_latitude = DeliveryFragment.src_longitude = "0";
        DeliveryFragment.dest_latitude = DeliveryFragment.dest_longitude = "0";
        DeliveryFragment.street_name = DeliveryFragment.dest_street_name = "";
        DeliveryFragment.flat_num = DeliveryFragment.dest_flat_num = "";
        DeliveryFragment.editable_address = DeliveryFragment.dest_editable_address = "";
        DeliveryFragment.parcelTypeId = "0";
        DeliveryFragment.parcel_payment_Status = 0;
        logIn(DEMO_ID);
        homeCtl = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeCtl.get();
        // Tab 1 is Delivery; tab 0 is the rental view, as the cancel test checks.
        HomeActivity.tabLayout.getTabAt(1).select();
        waitLoaded();
    }

    @After
    public void unpay() {
        // acceptedParcelIsPaidOnline switches the checkout to answer paid, so it is switched back
        // for the next test.
        Checkout.answerPaid(false);
    }

    /**
     * Loading is over when no ProgressDialog is showing.
     */
    private static void waitLoaded() {
        waitUntil("loading to end", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * Returns the first visible dialog that contains the given view, or null, so the same helper
     * can both find a dialog and prove it is gone.
     */
    private static Dialog showing(int viewId) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(viewId) != null).findFirst().orElse(null);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void returnToHome() {
        // Pausing and resuming stands in for coming back from another screen and reruns Home's
        // resume work, such as the parcel status check.
        homeCtl.pause().resume();
        waitLoaded();
    }

    /** Clicks From or To and fills the pickup screen it starts; returns that screen. */
    private PickupAddressActivity openPickup(int field) {
        home.findViewById(field).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Each field starts the same pickup screen, told by the "address_for" extra which side it
        // fills.
        assertEquals(PickupAddressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(field == R.id.edtFrom ? "From" : "To", intent.getStringExtra("address_for"));
        return Robolectric.buildActivity(PickupAddressActivity.class, intent).setup().get();
    }

    /**
     * Searches a place, fills the other address fields, saves, and returns to Home once the pickup
     * screen has finished.
     */
    private void pick(int field, String place) {
        PickupAddressActivity pickup = openPickup(field);
        ((TextView) pickup.findViewById(R.id.edtSearchAddress)).setText(place);
        ((TextView) pickup.findViewById(R.id.edtFlatNo)).setText("12");
        ((TextView) pickup.findViewById(R.id.edtStreetName)).setText("1st Cross");
        ((TextView) pickup.findViewById(R.id.edtLandmark)).setText("Near Park");
        ((TextView) pickup.findViewById(R.id.edtContactNo)).setText("9000000002");
        pickup.findViewById(R.id.btnSaveAddress).performClick();
        // The save waits on geocoding, so finishing marks the point where the address is stored.
        waitUntil("the address to be saved", pickup::isFinishing);
        returnToHome();
    }

    private void waitPrice(String price) {
        waitUntil("price " + price, () -> {
            // Moves the looper clock on by a second each pass, so the price work posted with a
            // delay gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return price.equals(text(R.id.tvTotalPrice));
        });
    }

    private void chooseContent(int checkbox) {
        home.findViewById(R.id.tvParcelType).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up under the tag "ItemListDialog", and it must be a
        // DeliveryTypeFragment.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ItemListDialog");
        assertTrue(sheet instanceof DeliveryTypeFragment);
        View view = sheet.requireView();
        assertTrue(sheet.getDialog().isShowing());
        ((CheckBox) view.findViewById(checkbox)).setChecked(true);
        // Only the "Other" box shows the free-text field; "Books" is typed into it.
        if (checkbox == R.id.checkbox7) {
            assertEquals(View.VISIBLE, view.findViewById(R.id.edtOther).getVisibility());
            ((TextView) view.findViewById(R.id.edtOther)).setText("Books");
        }
        view.findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done removes the sheet from the fragment manager.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ItemListDialog"));
    }

    /**
     * Books Koramangala to Indiranagar, priced ₹71.0, with the first content box and the terms
     * ticked. It returns once the pending dialog, recognised by its btnBack view, is showing.
     */
    private void book() {
        pick(R.id.edtFrom, "Koramangala");
        pick(R.id.edtTo, "Indiranagar");
        waitPrice("₹71.0");
        chooseContent(R.id.checkbox1);
        ((CheckBox) home.findViewById(R.id.checkbox)).setChecked(true);
        home.findViewById(R.id.btnAddDelivery).performClick();
        waitUntil("the pending dialog", () -> showing(R.id.btnBack) != null);
    }

    /**
     * The customer's first parcel; each test's fresh server holds at most the one this test
     * booked.
     */
    private JSONObject parcel() throws Exception {
        return new JSONObject(api("get_parcel_booking_list", "{\"customer_id\":\"1\"}"))
                .getJSONArray("parcel_booking").getJSONObject(0);
    }

    /** The bottom sheet puts the ticked label (or the typed "Other" text) in the package field. */
    @Test
    public void packageContentComesFromTheBottomSheet() {
        chooseContent(R.id.checkbox3);
        assertEquals("Clothes", text(R.id.tvParcelType));
        // A ticked box stores its number as the type id, so box 3 gives "3"…
        assertEquals("3", DeliveryFragment.parcelTypeId);
        chooseContent(R.id.checkbox7);
        assertEquals("Books", text(R.id.tvParcelType));
        // …while "Other" stores the typed text itself.
        assertEquals("Books", DeliveryFragment.parcelTypeId);
    }

    /** Geocoded From and To addresses show on return, with the price of the route's distance. */
    @Test
    public void pickedAddressesShowWithTheRoutePrice() {
        home.findViewById(R.id.edtTo).performClick();
        // To is refused until a pickup location is set, and no screen is started.
        assertEquals("Search pickup location", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        pick(R.id.edtFrom, "Koramangala");
        assertEquals(KORAMANGALA, DeliveryFragment.source_address);
        assertEquals("12.9352", DeliveryFragment.src_latitude);
        assertEquals("77.6245", DeliveryFragment.src_longitude);
        // The field shows flat, street and landmark joined by commas, then the geocoded address,
        // then the contact number, each on its own line.
        assertEquals("12,1st Cross,Near Park\n" + KORAMANGALA + "\n9000000002", text(R.id.edtFrom));
        pick(R.id.edtTo, "Indiranagar");
        assertEquals("12.9784", DeliveryFragment.dest_latitude);
        assertEquals("9000000002", DeliveryFragment.dest_contact);
        assertEquals("12,1st Cross,Near Park\nIndiranagar, Bengaluru, Karnataka 560038, India\n9000000002", text(R.id.edtTo));
        waitPrice("₹71.0");
        // once the price is shown nothing is left polling for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // another To: the new route's price
        pick(R.id.edtTo, "Koramangala");
        waitPrice("₹30.0");
    }

    /** Each resume asks for the parcel status on the fragment's one request queue, not a new one. */
    @Test
    public void resumesShareOneRequestQueue() {
        // Each Volley request queue starts its own NetworkDispatcher threads, so an unchanged
        // count of live dispatchers means the resumes made no new queue.
        long dispatchers = networkDispatchers();
        returnToHome();
        returnToHome();
        assertEquals(dispatchers, networkDispatchers());
    }

    private static long networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** The pickup screen refuses an empty contact number and a place the geocoder does not know. */
    @Test
    public void pickupRefusesMissingContactAndUnknownPlace() {
        // Starts on the From side with a place the geocoder does not know.
        PickupAddressActivity pickup = openPickup(R.id.edtFrom);
        ((TextView) pickup.findViewById(R.id.edtSearchAddress)).setText("Atlantis");
        // No contact number has been entered, and that is checked before the place is looked up.
        pickup.findViewById(R.id.btnSaveAddress).performClick();
        assertEquals("Enter Contact Number", ShadowToast.getTextOfLatestToast());
        ((TextView) pickup.findViewById(R.id.edtContactNo)).setText("9000000002");
        pickup.findViewById(R.id.btnSaveAddress).performClick();
        // Geocoding answers asynchronously, so this waits for the toast.
        waitForToast("Address not found");
        assertFalse(pickup.isFinishing());
        // The refused save changed none of the source fields.
        assertEquals("", DeliveryFragment.source_address);
        assertEquals("0", DeliveryFragment.src_latitude);
    }

    /** Each missing field is refused in the order checked; the same place twice costs the minimum and is refused. */
    @Test
    public void addDeliveryRefusesEachMissingField() throws Exception {
        View add = home.findViewById(R.id.btnAddDelivery);
        add.performClick();
        assertEquals("Enter Source Address", ShadowToast.getTextOfLatestToast());
        pick(R.id.edtFrom, "Koramangala");
        add.performClick();
        assertEquals("Enter Destination Address", ShadowToast.getTextOfLatestToast());
        pick(R.id.edtTo, "Koramangala");
        // Both ends at Koramangala price at the minimum ₹30.0 before the same-place refusal is
        // reached.
        waitPrice("₹30.0");
        add.performClick();
        assertEquals("Select package content", ShadowToast.getTextOfLatestToast());
        chooseContent(R.id.checkbox2);
        add.performClick();
        assertEquals("Select Terms & Conditions", ShadowToast.getTextOfLatestToast());
        ((CheckBox) home.findViewById(R.id.checkbox)).setChecked(true);
        add.performClick();
        // The same-place check comes last, after every field has been filled.
        assertEquals("Both location has been same, please select other location", ShadowToast.getTextOfLatestToast());
        // Afterwards the server's parcel list still answers status "0".
        assertEquals("0", new JSONObject(api("get_parcel_booking_list", "{\"customer_id\":\"1\"}")).getString("status"));
    }

    /** Terms open and close; booking sends the parcel, shows the pending dialog, whose cancel cancels it. */
    @Test
    public void bookingIsPendingUntilCancelled() throws Exception {
        home.findViewById(R.id.tvCheckTerm).performClick();
        // The terms dialog is recognised by its textOk view.
        Dialog terms = showing(R.id.textOk);
        assertNotNull(terms);
        terms.findViewById(R.id.textOk).performClick();
        assertFalse(terms.isShowing());
        book();
        JSONObject parcel = parcel();
        // The booking is stored with status "5", amount 71 from the route price, and parcel type
        // "1" from the first box.
        assertEquals("5", parcel.getString("status"));
        assertEquals("71", parcel.getString("amount"));
        assertEquals("1", parcel.getString("parcel_type"));
        assertEquals(KORAMANGALA, parcel.getString("from"));
        showing(R.id.btnBack).findViewById(R.id.btnCancel).performClick();
        waitForToast("Parcel cancel successfully");
        // After the cancel the server holds status "4".
        assertEquals("4", parcel().getString("status"));
        // The cancel also switches Home back to the rental tab and its views.
        assertEquals(0, HomeActivity.tabLayout.getSelectedTabPosition());
        assertEquals(View.VISIBLE, HomeActivity.linearContRental.getVisibility());
        assertEquals(View.GONE, HomeActivity.linearContDelivery.getVisibility());
    }

    /** Rotated while a cancel is on its way: its answer finds the old screen gone, and no crash. */
    @Test
    public void cancelAnsweredAfterARotation() throws Exception {
        book();
        showing(R.id.btnBack).findViewById(R.id.btnCancel).performClick();
        // Recreating destroys the activity whose dialog sent the cancel while the request is still
        // in flight.
        homeCtl.recreate();
        waitUntil("the cancel", () -> {
            try {
                return parcel().getString("status").equals("4");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The looper keeps running for another second so the cancel's answer is delivered to the
        // destroyed screen; any crash there would surface during these idle passes.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("its answer", () -> System.currentTimeMillis() > end);
    }

    /** An accepted parcel shows its price; an unpaid checkout changes nothing, a paid one is recorded. */
    @Test
    public void acceptedParcelIsPaidOnline() throws Exception {
        book();
        // Staff accept the parcel at 120, replacing the booked 71.
        admin("accept_parcel", "{\"parcel_booking_id\":\"" + parcel().getString("parcel_booking_id") + "\",\"amount\":\"120\"}");
        // The status check on resume finds the accepted parcel and shows its dialog with btnPay.
        returnToHome();
        waitUntil("the accepted dialog", () -> showing(R.id.btnPay) != null);
        assertEquals("₹ 120", ((TextView) showing(R.id.btnPay).findViewById(R.id.tvAmount)).getText().toString());
        showing(R.id.btnPay).findViewById(R.id.btnPay).performClick();
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(DeliveryPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The payer's name and email come from the profile; the phone is the logged-in mobile
        // number "+91" + DEMO_MOBILE.
        assertEquals("Aarav Sharma", pay.getStringExtra("name"));
        assertEquals("aarav.sharma@example.com", pay.getStringExtra("email"));
        assertEquals("+919876543210", pay.getStringExtra("phone"));
        assertEquals(120.0, pay.getDoubleExtra("amount", 0), 0);
        // With checkout answering unpaid, the payment screen finishes during setup, shows "Payment
        // Failure" and leaves the payment status at 0.
        assertTrue(Robolectric.buildActivity(DeliveryPaymentActivity.class, pay).setup().get().isFinishing());
        assertEquals("Payment Failure", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DeliveryFragment.parcel_payment_Status);

        // The accepted dialog comes back on the next resume, so payment can be tried again.
        returnToHome();
        waitUntil("the accepted dialog again", () -> showing(R.id.btnPay) != null);
        Checkout.answerPaid(true);
        showing(R.id.btnPay).findViewById(R.id.btnPay).performClick();
        // Setup alone completes the paid checkout and sets the static payment status, amount and
        // transaction id.
        Robolectric.buildActivity(DeliveryPaymentActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals(1, DeliveryFragment.parcel_payment_Status);
        assertEquals(120.0, DeliveryFragment.parcel_amount, 0);
        assertFalse(DeliveryFragment.parcel_transaction_id.isEmpty());
        // The next resume sends the recorded payment. The server then marks the parcel "1", the
        // dialog with btnOk replaces the one with btnPay, and the static fields are reset to 0 and
        // empty.
        returnToHome();
        waitForToast("Payment Succefully");
        assertNotNull(showing(R.id.btnOk));
        assertNull(showing(R.id.btnPay));
        assertEquals("1", parcel().getString("status"));
        assertEquals(0, DeliveryFragment.parcel_payment_Status);
        assertEquals("", DeliveryFragment.source_address);
    }
}
