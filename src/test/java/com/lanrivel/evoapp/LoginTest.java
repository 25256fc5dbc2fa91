/*
 * Walks the login flow from the mobile-number screen through the one-time-code screen to home or
 * to registration, and checks that logout undoes a saved login. Codes arrive on standard output as
 * "code for +91<number>: <six digits>", so the tests swap System.out for an in-memory buffer
 * before each test and put it back afterwards. sentCode reads the latest code from that buffer.
 * loginTo and submitCode chain the screens by building each next activity from the intent the
 * previous one started. Login state is read back through Shared and the "mysharedLog" preferences.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.goodiebag.pinview.Pinview;
import com.lanrivel.evoapp.Activity.HomeActivity;
import com.lanrivel.evoapp.Activity.MobileActivity;
import com.lanrivel.evoapp.Activity.OTPActivity;
import com.lanrivel.evoapp.Activity.ProfileActivity;
import com.lanrivel.evoapp.Activity.RegisterActivity;
import com.lanrivel.evoapp.Util.Shared;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: log in with a mobile number, the one-time code, registration, staying logged in. */
public class LoginTest extends AppTestBase {
    /**
     * Holds everything printed during one test, so a resend adds a second code rather than
     * replacing the first.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureStdout() {
        stdout = System.out;
        // Autoflush makes each println visible in the buffer at once.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreStdout() {
        // @After runs even when a test fails, so standard output is always restored.
        System.setOut(stdout);
    }

    /** The code the sign-in stand-in "sent" by printing it. */
    private String sentCode() {
        // Matches a +91 number followed by exactly six digits.
        Matcher m = Pattern.compile("code for \\+91\\d+: (\\d{6})").matcher(printed.toString());
        String code = null;
        // Keeps the last match, so after a resend the newest code is returned.
        while (m.find()) {
            code = m.group(1);
        }
        // Null when no code has been printed yet.
        return code;
    }

    /** Types a number on the login screen and follows the app to the OTP screen. */
    private OTPActivity loginTo(String number) {
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
        ((EditText) mobile.findViewById(R.id.input_mobile)).setText(number);
        mobile.findViewById(R.id.btn_mobile_sub).performClick();
        // The OTP screen is started only after sign-in answers, so this waits for it before taking
        // the intent.
        waitUntil("the OTP screen", () -> shadowOf(mobile).peekNextStartedActivity() != null);
        Intent next = shadowOf(mobile).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OTPActivity.class, next).setup().get();
    }

    private Intent submitCode(OTPActivity otp, String code) {
        ((Pinview) otp.findViewById(R.id.pinview1)).setText(code);
        otp.findViewById(R.id.btn_otp_sub).performClick();
        // Ends on whichever comes first, a started screen or any toast.
        waitUntil("sign-in answer", () -> shadowOf(otp).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null);
        // Null when the code was refused and nothing was started.
        return shadowOf(otp).getNextStartedActivity();
    }

    @Test
    public void emptyAndShortNumbersAreRefused() {
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // Submitting an empty field is refused with the first toast.
        mobile.findViewById(R.id.btn_mobile_sub).performClick();
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        ((EditText) mobile.findViewById(R.id.input_mobile)).setText("98765");
        mobile.findViewById(R.id.btn_mobile_sub).performClick();
        assertEquals("Enter 10 Digit Mobile Number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mobile).getNextStartedActivity());
        // a number sign-in refuses: its failure closes the wait dialog
        ((EditText) mobile.findViewById(R.id.input_mobile)).setText("98765-43210");
        mobile.findViewById(R.id.btn_mobile_sub).performClick();
        // The refusal arrives asynchronously, so this waits for the toast.
        waitForToast("Invalid credential:");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(mobile).getNextStartedActivity());
    }

    @Test
    public void knownNumberWithRightCodeReachesHomeLoggedIn() {
        OTPActivity otp = loginTo(DEMO_MOBILE);
        Intent home = submitCode(otp, sentCode());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(new Shared(context()).readLoginStatud());
        // The saved ID is customer 1; the empty default would show that nothing was saved.
        assertEquals("1", context().getSharedPreferences("mysharedLog", 0).getString("ID", ""));
    }

    @Test
    public void wrongCodeIsRefused() {
        OTPActivity otp = loginTo(DEMO_MOBILE);
        // Chooses a code that cannot equal the sent one.
        String wrong = sentCode().equals("000000") ? "111111" : "000000";
        assertNull(submitCode(otp, wrong));
        assertEquals("Credential is invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(!new Shared(context()).readLoginStatud());
        // the countdown goes on, so a new code can still be asked for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.btnResendOtp).getVisibility());
    }

    @Test
    public void resendComesBackAfterTheTimer() {
        OTPActivity otp = loginTo(DEMO_MOBILE);
        View resend = otp.findViewById(R.id.btnResendOtp);
        // After 30 seconds the timer reads 00:29 and resend is still hidden; after 31 more, 61 in
        // all, it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, resend.getVisibility());
        assertEquals("Resending OTP in 00:29", ((TextView) otp.findViewById(R.id.textOtpTimer)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // Two printed codes split the buffer into three pieces; for example, "a code for X b code
        // for Y" gives three.
        waitUntil("a second code", () -> printed.toString().split("code for").length == 3);
        assertEquals(HomeActivity.class.getName(), submitCode(otp, sentCode()).getComponent().getClassName());
    }

    @Test
    public void newNumberRegistersAndReachesHome() throws Exception {
        // A number not yet on file goes to registration rather than home.
        OTPActivity otp = loginTo("9000000001");
        Intent register = submitCode(otp, sentCode());
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        // Registering with empty fields is refused, first name first.
        screen.findViewById(R.id.btnRegister).performClick();
        assertEquals("Enter First Name", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edtRegFirstName)).setText("Meera");
        ((EditText) screen.findViewById(R.id.edtRegLastName)).setText("Iyer");
        ((EditText) screen.findViewById(R.id.edtRegEmail)).setText("meera@example.com");
        ((EditText) screen.findViewById(R.id.edtRegReferral)).setText("AARAV1001");
        screen.findViewById(R.id.btnRegister).performClick();
        waitUntil("Home", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new Shared(context()).readLoginStatud());
        // the referral counts for the customer whose code was used
        assertTrue(api("refer_count", "{\"customer_id\":\"1\"}").contains("\"total_no_refer\":\"1\""));
    }

    @Test
    public void loggedInUserStartsAtHomeUntilLogout() {
        // Logs in before the first screen starts, so it finds a saved login.
        logIn(DEMO_ID);
        ActivityController<MobileActivity> start = Robolectric.buildActivity(MobileActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
        // With a saved login the mobile screen starts home and finishes itself.
        assertTrue(start.get().isFinishing());

        // Home stays open so the test can check that logout finishes it too.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Builds the same extras home passes to the profile screen.
        Intent profileIntent = new Intent(context(), ProfileActivity.class)
                .putExtra("name", "Aarav Sharma").putExtra("email", "a@example.com").putExtra("mobile", "+919876543210")
                .putExtra("image", "http://rentals.example/masterpanel/");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        profile.findViewById(R.id.lenearlogout).performClick();
        assertEquals(MobileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        MobileActivity again = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // After logout the mobile screen starts nothing and shows its number field again.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNotNull(again.findViewById(R.id.input_mobile));
    }
}
