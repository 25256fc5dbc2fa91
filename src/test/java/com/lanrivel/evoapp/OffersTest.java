/*
 * Robolectric tests that drive the offers list, an offer's detail screen and the fare calculator
 * from the home screen against the stub server, checking the text shown, the clipboard contents
 * and the toasts. Each test reaches its screen through open, which clicks a home item and builds
 * the target activity from the intent home started. Closing the server and making a new one on the
 * same port switches the app between offline and online partway through a test.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivel.evoapp.Activity.FareCalculatorActivity;
import com.lanrivel.evoapp.Activity.HomeActivity;
import com.lanrivel.evoapp.Activity.OfferDetailsActivity;
import com.lanrivel.evoapp.Activity.couponActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 9, 10 and 19: offers and their detail, the fare calculator, the no-connection retry. */
public class OffersTest extends AppTestBase {

    /**
     * Runs before every test, so each screen loads the demo customer's data.
     */
    @Before
    public void loggedIn() {
        logIn(DEMO_ID);
    }

    /**
     * The target screen gets the exact intent HomeActivity started, so any extras home adds reach
     * it as they would in the app, and setup drives it to resumed.
     */
    private static <T extends Activity> T open(int homeItem, Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(homeItem).performClick();
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads what the last copy put on the system clipboard, as plain text.
     */
    private static String copied() {
        return ((ClipboardManager) context().getSystemService(ClipboardManager.class)).getText().toString();
    }

    /**
     * Waits for the adapter, which is only set once the coupons arrive. It then measures at 1080
     * px wide with an unspecified height so every row is laid out and getChildAt can reach each
     * card.
     */
    private static RecyclerView coupons(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerCoupon);
        waitUntil("coupons", () -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** Active coupons labelled by discount and booking type; copy from a card; a card opens its detail, which copies too. */
    @Test
    public void couponsListedCopiedAndOpened() {
        couponActivity screen = open(R.id.textOffers, couponActivity.class);
        RecyclerView list = coupons(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        View daily = list.getChildAt(0), flexi = list.getChildAt(1);
        assertEquals("FLAT Rs.50 OFF", text(daily, R.id.text_flat_price));
        assertEquals("DAILY", text(daily, R.id.tvBookingType));
        assertEquals("Use code 'FLEXI10'& get 10% OFF", text(flexi, R.id.text_flat_price));
        assertEquals("FLEXI", text(flexi, R.id.tvBookingType));
        // Copying from a card puts that card's code on the clipboard and confirms it with a toast.
        flexi.findViewById(R.id.text_copy_code).performClick();
        assertEquals("FLEXI10", copied());
        assertEquals("Copied coupon code!", ShadowToast.getTextOfLatestToast());

        // Tapping the card body starts OfferDetailsActivity, and its intent is replayed to build
        // the detail screen.
        daily.findViewById(R.id.linear).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), next.getComponent().getClassName());
        View detail = Robolectric.buildActivity(OfferDetailsActivity.class, next).setup().get().getWindow().getDecorView();
        assertEquals("Flat 50 off on daily rentals", text(detail, R.id.textCouponNameDetail));
        assertEquals("FLAT Rs.50 OFF", text(detail, R.id.textCouponPriceDetail));
        // Clears the earlier copy toast, so the next check proves that the detail's own copy
        // showed one.
        ShadowToast.reset();
        detail.findViewById(R.id.textCouponCodeCopyDetail).performClick();
        assertEquals("DAILY50", copied());
        assertEquals("Copied coupon code!", ShadowToast.getTextOfLatestToast());
    }

    /** Flexi rates from the server, and the total from distance and duration. */
    @Test
    public void fareFromFlexiChargesAndSeekBars() throws Exception {
        // without the rates (offline) a seek bar moves but prices nothing
        server.close();
        // Offline, opening the calculator only shows a toast. The seek bars still move, but with
        // no rates loaded the total stays at ₹0.00.
        FareCalculatorActivity offline = open(R.id.textFareCalculator, FareCalculatorActivity.class);
        waitForToast("No Internet Connection");
        ((SeekBar) offline.findViewById(R.id.seekBarDuration)).setProgress(30);
        ((SeekBar) offline.findViewById(R.id.seekBarDistance)).setProgress(10);
        assertEquals("₹0.00", text(offline.getWindow().getDecorView(), R.id.tvTotalPrice));
        // A new stub server on the same port brings the app back online for the rest of the test.
        server = new StubServer(PORT);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.textFareCalculator).performClick();
        // The screen is only created, not started, so the distance bar moves before the rates
        // arrive, and the screen must price that earlier position once they do.
        ActivityController<FareCalculatorActivity> created =
                Robolectric.buildActivity(FareCalculatorActivity.class, shadowOf(home).getNextStartedActivity()).create();
        FareCalculatorActivity screen = created.get();
        View v = screen.getWindow().getDecorView();
        // moved before the rates come: priced when they do
        ((SeekBar) screen.findViewById(R.id.seekBarDistance)).setProgress(10);
        created.start().resume().visible();
        // The per-minute label being filled is the sign that the rates have landed.
        waitUntil("charges", () -> !text(v, R.id.text_permin_Price).isEmpty());
        assertEquals("₹25.00", text(v, R.id.text_base_Price));
        assertEquals("₹4.00", text(v, R.id.text_perkm_Price));
        assertEquals("₹1.50", text(v, R.id.text_permin_Price));
        assertEquals("kms\n10", text(v, R.id.tvTotKm));
        // 25 base + 4 × 10 km = 65, with duration still at zero.
        assertEquals("₹65.00", text(v, R.id.tvTotalPrice));
        ((SeekBar) screen.findViewById(R.id.seekBarDuration)).setProgress(75);
        assertEquals("hours\n1", text(v, R.id.tvTotHours));
        assertEquals("mins\n15", text(v, R.id.tvTotMints));
        assertEquals("₹177.50", text(v, R.id.tvTotalPrice));
    }

    /** Offline: the retry dialog; back online, Try Again loads the list. */
    @Test
    public void noConnectionRetryLoadsCoupons() throws Exception {
        server.close();
        couponActivity screen = open(R.id.textOffers, couponActivity.class);
        // The retry dialog's Try Again button uses the textPayNow id. Waiting for that button
        // means the failed load has been reported.
        waitUntil("the retry dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.textPayNow) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        server = new StubServer(PORT);
        // With the server back, the click closes the dialog and reloads, so both coupons appear.
        retry.findViewById(R.id.textPayNow).performClick();
        assertFalse(retry.isShowing());
        assertEquals(2, coupons(screen).getAdapter().getItemCount());
    }
}
