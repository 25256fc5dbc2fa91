/*
 * Drives the home screen under Robolectric from a logged-in HomeActivity whose booking-type list
 * has filled to four rows. The tests click or tap its views, then check the activities it starts,
 * the booking sheet's static checklist lists and which of the rental and delivery containers is
 * shown. DeliveryFragment.parcel_payment_Status and the two BookingBotton lists are static, so
 * they outlive any one activity, and setup resets them before every test. tap sends a real
 * down-then-up touch pair to a row's centre. open pairs a click with taking the next started
 * intent off the shadow's queue.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivel.evoapp.Activity.FareCalculatorActivity;
import com.lanrivel.evoapp.Activity.HomeActivity;
import com.lanrivel.evoapp.Activity.KYCActivity;
import com.lanrivel.evoapp.Activity.MyParcelActivity;
import com.lanrivel.evoapp.Activity.MyTripActivity;
import com.lanrivel.evoapp.Activity.NotificationActivity;
import com.lanrivel.evoapp.Activity.ProfileActivity;
import com.lanrivel.evoapp.Activity.ReferralActivitty;
import com.lanrivel.evoapp.Activity.WalletActivity;
import com.lanrivel.evoapp.Activity.WhyEvoActivity;
import com.lanrivel.evoapp.Activity.couponActivity;
import com.lanrivel.evoapp.Fragment.BookingBotton;
import com.lanrivel.evoapp.Fragment.DeliveryFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 18: Home's tabs and screens, booking a scooter, the why-us screen. */
public class HomeTest extends AppTestBase {
    /**
     * Rebuilt before every test, so no test sees another's activity state.
     */
    private HomeActivity home;
    private RecyclerView types;

    @Before
    public void openHome() {
        // Resets static state left over from earlier tests, before any activity reads it.
        DeliveryFragment.parcel_payment_Status = 0;
        BookingBotton.checkIdList.clear();
        BookingBotton.checkNameList.clear();
        logIn(DEMO_ID);
        // setup() takes the activity through create, start and resume, so its views and adapters
        // exist.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        types = home.findViewById(R.id.recyclerBookType);
        // Tests index rows by position, such as row 1 for Daily, so they wait until all four types
        // are laid out.
        waitUntil("booking types", () -> types.getChildCount() == 4);
    }

    /** A single tap on a RecyclerView row, as the finger gives it. */
    static void tap(RecyclerView list, int position) {
        // findViewByPosition returns null for a row that is not laid out, so position must be one
        // already on screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Coordinates are in the list's own space, taken from the row's bounds; a row at left 0
        // and width 400 gives x = 200.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, so the list reads them as one gesture; the up follows
        // 50 ms later.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns null if the click started nothing; getNextStartedActivity removes the intent, so the
     * next call sees only a newer one.
     */
    private Intent open(int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeOpensEveryScreen() {
        assertEquals("Daily", ((TextView) types.getChildAt(1).findViewById(R.id.textMethodName)).getText().toString());
        // Each pair holds a view id and the activity class that view must start; the Object array
        // needs the casts below.
        Object[][] screens = {{R.id.textMyTrips, MyTripActivity.class}, {R.id.textMyParcels, MyParcelActivity.class},
                {R.id.textOffers, couponActivity.class}, {R.id.textNotifications, NotificationActivity.class},
                {R.id.textReferral, ReferralActivitty.class}, {R.id.textKyc, KYCActivity.class},
                {R.id.textFareCalculator, FareCalculatorActivity.class}};
        for (Object[] s : screens) {
            // Each open consumes its own intent, so a screen that started nothing fails here with
            // a null intent.
            assertEquals(((Class<?>) s[1]).getName(), open((Integer) s[0]).getComponent().getClassName());
        }
        Intent wallet = open(R.id.textWallet);
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet is opened with no extras at all.
        assertNull(wallet.getExtras());

        home.findViewById(R.id.textProfile).performClick();
        // The profile starts only after an asynchronous step, so this waits with peek, which
        // leaves the intent queued, before getNextStartedActivity takes it.
        waitUntil("Profile", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile extras carry the logged-in account's details.
        assertEquals("Aarav Sharma", profile.getStringExtra("name"));
        assertEquals("aarav.sharma@example.com", profile.getStringExtra("email"));
        assertEquals("+919876543210", profile.getStringExtra("mobile"));
        assertEquals("http://rentals.example/masterpanel/", profile.getStringExtra("image"));

        // Builds the why-us screen from the very intent home started, then checks its back button
        // finishes it.
        WhyEvoActivity why = Robolectric.buildActivity(WhyEvoActivity.class, open(R.id.textWhyEvo)).setup().get();
        why.findViewById(R.id.whyEvoBack).performClick();
        assertTrue(why.isFinishing());
    }

    @Test
    public void bookingATypeWithTickedItemsListsItInMyTrips() {
        // Row 1 is the Daily type checked in the first test.
        tap(types, 1);
        // The sheet is found by its tag, since it is not placed in a container id.
        waitUntil("the booking sheet", () -> home.getSupportFragmentManager().findFragmentByTag(BookingBotton.TAG) != null);
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag(BookingBotton.TAG);
        ListView checks = sheet.getView().findViewById(R.id.listCheckList);
        waitUntil("the checklist", () -> checks.getChildCount() == 4);
        // Rows 0, 1 and 3 are ticked, then row 3 is clicked again to untick it, so only the first
        // two items remain.
        for (int row : new int[] {0, 1, 3, 3}) {
            ((CheckBox) checks.getChildAt(row).findViewById(R.id.checkbox)).performClick();
        }
        // The lists hold ids and names in ticking order, and unticking removes the entry, so row 3
        // leaves no trace.
        assertEquals(Arrays.asList("1", "2"), BookingBotton.checkIdList);
        assertEquals(Arrays.asList("Helmet", "Second helmet"), BookingBotton.checkNameList);
        // a ticked row's view handed back for an unticked item (a scroll) shows that item's state
        View recycled = checks.getAdapter().getView(2, checks.getChildAt(0), checks);
        assertFalse(((CheckBox) recycled.findViewById(R.id.checkbox)).isChecked());
        // Binding row 0 into the same recycled view ticks it again, and neither binding touches
        // the lists.
        assertTrue(((CheckBox) checks.getAdapter().getView(0, recycled, checks).findViewById(R.id.checkbox)).isChecked());
        assertEquals(Arrays.asList("1", "2"), BookingBotton.checkIdList);

        sheet.getView().findViewById(R.id.btnConfirmBooking).performClick();
        waitUntil("My trips", () -> shadowOf(home).peekNextStartedActivity() != null);
        // The toast is shown before My trips opens.
        assertEquals("Booking added successfully", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyTripActivity.class.getName(), next.getComponent().getClassName());
        MyTripActivity trips = Robolectric.buildActivity(MyTripActivity.class, next).setup().get();
        RecyclerView rows = trips.findViewById(R.id.recycler);
        // Two rows: the new booking beside the trip the account already had.
        waitUntil("two trips", () -> rows.getChildCount() == 2);
        // The newest booking is listed first.
        View newest = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("Daily", ((TextView) newest.findViewById(R.id.textTripType)).getText().toString());
        assertEquals("₹506.22", ((TextView) newest.findViewById(R.id.textTripPrice)).getText().toString());
    }

    @Test
    public void deliveryTabAndBackToRental() {
        // tabLayout is a static field on HomeActivity; tab 1 is delivery.
        HomeActivity.tabLayout.getTabAt(1).select();
        waitUntil("delivery", () -> home.getSupportFragmentManager().findFragmentById(R.id.linearContDelivery) instanceof DeliveryFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearContDelivery).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearContRental).getVisibility());
        // Back from delivery removes its fragment, reselects tab 0 and swaps the containers'
        // visibility back.
        home.onBackPressed();
        waitUntil("rental", () -> home.getSupportFragmentManager().findFragmentById(R.id.linearContDelivery) == null);
        assertEquals(0, HomeActivity.tabLayout.getSelectedTabPosition());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearContRental).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearContDelivery).getVisibility());
    }
}
