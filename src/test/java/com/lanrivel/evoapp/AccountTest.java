/*
 * Tests the wallet, notification, profile and referral screens the way a user reaches them, by
 * clicking items on Home. Each test logs the demo customer in and builds Home first. open() then
 * waits for the activity Home asks to start and builds it from that exact intent. Server state is
 * set or read directly with api() posts. waitUntil runs the main looper while answers arrive from
 * network threads, so each screen's asynchronous load can be awaited.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivel.evoapp.Activity.HomeActivity;
import com.lanrivel.evoapp.Activity.NotificationActivity;
import com.lanrivel.evoapp.Activity.ProfileActivity;
import com.lanrivel.evoapp.Activity.ReferralActivitty;
import com.lanrivel.evoapp.Activity.WalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 11 to 14 and 19: wallet balance, notifications, profile, refer and earn. */
public class AccountTest extends AppTestBase {
    /**
     * Built fresh for each test; every screen is opened by clicking one of its items.
     */
    private HomeActivity home;

    @Before
    public void loggedInAtHome() {
        // Login preferences are written before Home is built, so Home and every screen opened from
        // it run as customer 1.
        logIn(DEMO_ID);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * A click may start its screen only after a server answer, so this polls with peek until some
     * start is recorded. getNextStartedActivity then takes that intent off the queue, so the next
     * open() waits for a new one. The screen is built from the intent Home made, so the extras
     * Home put in it reach the screen.
     */
    private <T extends Activity> T open(int homeItem, Class<T> screen) {
        home.findViewById(homeItem).performClick();
        waitUntil(screen.getSimpleName(), () -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads a TextView inside any view tree, such as a list row or a dialog's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The same lookup on an activity's own content.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Posts add_payment for customer 1 with booking_id "0" and payment_purpose "2". The amount is
     * spliced into the JSON unescaped, so callers pass plain digits such as "500".
     */
    private void topUp(String amount) throws Exception {
        api("add_payment", "{\"customer_id\":\"1\",\"booking_id\":\"0\",\"payment_purpose\":\"2\",\"amount\":\"" + amount + "\"}");
    }

    /**
     * Opens the balance dialog, reads it, and closes it again. Closing it means the next call's
     * getLatestDialog returns the newly opened dialog rather than this one.
     */
    private static String balanceInDialog(WalletActivity wallet) {
        wallet.findViewById(R.id.linearEvoWallet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = text(dialog.getWindow().getDecorView(), R.id.textWalletBalance);
        dialog.findViewById(R.id.textCloseBalaceDialog).performClick();
        return shown;
    }

    /** A top-up is the balance on the screen and in the balance dialog. */
    @Test
    public void walletShowsToppedUpBalance() throws Exception {
        // Paid in before the wallet opens, so its first load already sees 500.
        topUp("500");
        WalletActivity wallet = open(R.id.textWallet, WalletActivity.class);
        // The screen shows the rupee sign ("₹500") while the dialog shows the bare number ("500").
        waitUntil("the balance", () -> text(wallet, R.id.textWalletPrice).equals("₹500"));
        assertEquals("500", balanceInDialog(wallet));
    }

    /** Never topped up: ₹0 on the screen, and 0 in the balance dialog. */
    @Test
    public void walletNeverToppedUpShowsZeroInDialog() {
        WalletActivity wallet = open(R.id.textWallet, WalletActivity.class);
        // Checked without waiting: ₹0 is on screen as soon as the activity is set up.
        assertEquals("₹0", text(wallet, R.id.textWalletPrice));
        // Each retry opens and closes a new dialog, until one shows the answered balance.
        waitUntil("0 in the balance dialog", () -> "0".equals(balanceInDialog(wallet)));
    }

    /** Offline wallet: Try Again reads the balance again. */
    @Test
    public void walletRetryLoadsBalance() throws Exception {
        // With the server down, the wallet's first balance request fails.
        server.close();
        WalletActivity wallet = open(R.id.textWallet, WalletActivity.class);
        // The retry dialog is recognised by its textPayNow view, whose click is Try Again.
        waitUntil("the retry dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.textPayNow) != null);
        // A new server on the same port starts with empty state, so the 250 top-up is the only
        // payment it knows.
        server = new StubServer(PORT);
        topUp("250");
        ShadowDialog.getLatestDialog().findViewById(R.id.textPayNow).performClick();
        waitUntil("the balance", () -> text(wallet, R.id.textWalletPrice).equals("₹250"));
    }

    /** Newest first, date and time cut from the stamp; opening marks them read on the server. */
    @Test
    public void notificationsListedAndMarkedRead() throws Exception {
        // unread is the JSON fragment whose absence proves every notification was marked read.
        String unread = "\"read_status\":\"0\"", body = "{\"customer_id\":\"1\"}";
        RecyclerView list = open(R.id.textNotifications, NotificationActivity.class).findViewById(R.id.recyclerNotification);
        waitUntil("notifications", () -> list.getAdapter() != null);
        // A RecyclerView makes no child views until it is measured and laid out. Width is exactly
        // 1080 px; the height spec 0 is UNSPECIFIED, so the list takes its full height and lays
        // out every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals(2, list.getChildCount());
        // Row 0 is the newest notification; its date and time land in separate views.
        assertEquals("Your flexi ride has ended. Please complete the payment.", text(list.getChildAt(0), R.id.txtMessage));
        assertEquals("2024-05-04", text(list.getChildAt(0), R.id.txtDate));
        assertEquals("10:56:00", text(list.getChildAt(0), R.id.txtTime));
        // Marking read is a separate request, so the test polls the server until the list no
        // longer contains an unread entry.
        waitUntil("read on the server", () -> {
            try {
                return !api("customer_notification", body).contains(unread);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Profile shows Home's extras; Update saves, and Home's next Profile shows the change. */
    @Test
    public void profileShownAndUpdated() {
        ProfileActivity profile = open(R.id.textProfile, ProfileActivity.class);
        assertEquals("Aarav", text(profile, R.id.edtFirstName));
        assertEquals("Sharma", text(profile, R.id.edtLastName));
        assertEquals("aarav.sharma@example.com", text(profile, R.id.edtProfEmail));
        assertEquals(DEMO_MOBILE, text(profile, R.id.edtProfMobile));
        // The placeholder drawable is expected, so the profile is shown without a picture.
        assertEquals(R.drawable.user_icon,
                shadowOf(((ImageView) profile.findViewById(R.id.myprofile_img)).getDrawable()).getCreatedFromResId());
        ((EditText) profile.findViewById(R.id.edtFirstName)).setText("Vihaan");
        profile.findViewById(R.id.btnUpdateProf).performClick();
        waitForToast("Profile updated successfully");
        // Reopened through Home, so the new name must come back from the server or from what Home
        // passes on.
        ProfileActivity again = open(R.id.textProfile, ProfileActivity.class);
        assertEquals("Vihaan", text(again, R.id.edtFirstName));
        assertEquals("Sharma", text(again, R.id.edtLastName));
    }

    /** A surname cleared and saved: the next Profile still shows the first name. */
    @Test
    public void profileWithoutSurnameKeepsFirstName() {
        ProfileActivity profile = open(R.id.textProfile, ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.edtLastName)).setText("");
        profile.findViewById(R.id.btnUpdateProf).performClick();
        waitForToast("Profile updated successfully");
        assertEquals("Aarav", text(open(R.id.textProfile, ProfileActivity.class), R.id.edtFirstName));
    }

    /** The code, then referrals and cash after a registration with it; WhatsApp missing; SMS. */
    @Test
    public void referralCodeCountAndSharing() throws Exception {
        ReferralActivitty first = open(R.id.textReferral, ReferralActivitty.class);
        // The code is loaded from the server, so the test waits for it; the count of 0 is checked
        // after that load.
        waitUntil("the code", () -> text(first, R.id.tvReferral).equals("AARAV1001"));
        assertEquals("0", text(first, R.id.tv_no_of_referral));
        // A second customer registers with this code, and that should raise the first customer's
        // referral count.
        api("customer_register", "{\"mobile\":\"9000000002\",\"first_name\":\"Meera\",\"last_name\":\"Iyer\","
                + "\"email\":\"meera@example.com\",\"referral_code\":\"AARAV1001\"}");
        // A new screen is opened because the first one already loaded its numbers and does not
        // reload them.
        ReferralActivitty screen = open(R.id.textReferral, ReferralActivitty.class);
        waitUntil("the count", () -> text(screen, R.id.tv_no_of_referral).equals("1"));
        // One referral pays 50.
        assertEquals("50", text(screen, R.id.tvCash));

        // With activity checking on, Robolectric resolves intents only against activities declared
        // in the test environment. That is how the missing WhatsApp and SMS apps are simulated.
        shadowOf(home.getApplication()).checkActivities(true);
        screen.findViewById(R.id.btnShareWhatapp).performClick();
        assertEquals("Whatsap not installed", ShadowToast.getTextOfLatestToast());
        // The refusal started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.btnShareSms).performClick();
        assertEquals("SMS app not installed", ShadowToast.getTextOfLatestToast());
        // With checking off, startActivity succeeds for any intent, so the SMS intent is recorded
        // and can be inspected.
        shadowOf(home.getApplication()).checkActivities(false);
        screen.findViewById(R.id.btnShareSms).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // Action and data are joined into one string so a single assertion covers both:
        // ACTION_VIEW with the bare "sms:" URI.
        assertEquals(Intent.ACTION_VIEW + " sms:", sms.getAction() + " " + sms.getDataString());
        // The code is quoted inside the message text.
        assertTrue(sms.getStringExtra("sms_body").contains("' AARAV1001 '"));
    }
}
