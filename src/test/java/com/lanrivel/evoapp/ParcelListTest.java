/*
 * Books parcels through the API in several states, then checks that My Parcels shows one card for
 * each, with the right id, amount, status text and a single coloured marker. openList opens the
 * screen from home each time, so the list is loaded fresh from the server. The book and admin
 * calls set up the cancelled, paid, accepted and pending states before the second load.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivel.evoapp.Activity.HomeActivity;
import com.lanrivel.evoapp.Activity.MyParcelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** My parcels, one card per parcel with its status label and marker. */
public class ParcelListTest extends AppTestBase {

    /**
     * Waits for the loading dialog to close. It then lays the list out at 1080 px wide with an
     * unspecified height, so every card exists as a child.
     */
    private static RecyclerView openList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.textMyParcels).performClick();
        MyParcelActivity screen = Robolectric.buildActivity(MyParcelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitUntil("the parcels", () -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * A regex pulls the digits of parcel_booking_id out of the reply. If the field is absent,
     * replaceAll returns the whole reply unchanged.
     */
    private String book(String to, String amount) throws Exception {
        return api("add_parcel_booking", "{\"customer_id\":\"1\",\"from\":\"Koramangala\",\"to\":\"" + to + "\",\"amount\":\"" + amount + "\"}")
                .replaceAll(".*\"parcel_booking_id\":\"(\\d+)\".*", "$1");
    }

    /**
     * Ids are shown with a P prefix. Exactly the expected marker must be VISIBLE and the other two
     * GONE; for example, a Cancelled card shows imgRed only.
     */
    private static void assertCard(View card, String id, String amount, String status, int marker) {
        assertEquals("P" + id, ((TextView) card.findViewById(R.id.tvId)).getText().toString());
        assertEquals(amount, ((TextView) card.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(status, ((TextView) card.findViewById(R.id.tvStatus)).getText().toString());
        for (int m : new int[] {R.id.imgGreen, R.id.imgRed, R.id.imgBlue}) {
            assertEquals(status + " marker", m == marker ? View.VISIBLE : View.GONE, card.findViewById(m).getVisibility());
        }
    }

    /** Nothing booked: no cards; then a card for each status the server produces, newest first. */
    @Test
    public void parcelsListedWithStatusAndMarker() throws Exception {
        logIn(DEMO_ID);
        // With nothing booked, the screen sets no adapter at all.
        assertNull(openList().getAdapter());

        String cancelled = book("Indiranagar", "90");
        api("cancel_parcel_booking", "{\"parcel_booking_id\":\"" + cancelled + "\"}");
        String paid = book("HSR Layout", "70");
        // Booked at 70 but accepted at 180. Once paid, the card shows ₹180 and the status reads
        // Booked.
        admin("accept_parcel", "{\"parcel_booking_id\":\"" + paid + "\",\"amount\":\"180\"}");
        api("add_parcel_payment", "{\"customer_id\":\"1\",\"parcel_booking_id\":\"" + paid + "\",\"amount\":\"180\"}");
        String accepted = book("Jayanagar", "60");
        admin("accept_parcel", "{\"parcel_booking_id\":\"" + accepted + "\",\"amount\":\"150.5\"}");
        String pending = book("MG Road", "95");

        RecyclerView list = openList();
        // Cards come newest first: the last booking (MG Road, pending) is row 0 and the first one
        // (cancelled) is row 3.
        assertEquals(4, list.getChildCount());
        assertCard(list.getChildAt(0), pending, "₹95", "Pending", R.id.imgBlue);
        // The accepted 150.5 replaces the 60 asked for and is shown as given, not padded to two
        // decimals.
        assertCard(list.getChildAt(1), accepted, "₹150.5", "Accepted", R.id.imgBlue);
        assertCard(list.getChildAt(2), paid, "₹180", "Booked", R.id.imgBlue);
        assertCard(list.getChildAt(3), cancelled, "₹90", "Cancelled", R.id.imgRed);
        assertEquals("MG Road", ((TextView) list.getChildAt(0).findViewById(R.id.tvDestination)).getText().toString());
    }
}
