/*
 * Drives the sign-in screens against the in-process backend and checks where each one leads. Each
 * test seeds users with owner(...) or uses the backend's own accounts, then walks the splash,
 * login, OTP, sign-up, profile and web-view screens. Each screen is opened from the intent the
 * previous one started, so a test's steps follow the app's own order. After each walk the test
 * checks the started intent and the state left in AppPreference or in the backend.db tables.
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.brivafen.ownerji.Admin.AdminNavigationActivity;
import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.Employee.EmployeeNavigationActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.other.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Json;

/**
 * Jobs 1-6: open the app, log in by OTP, sign up, read the terms, log out.
 */
public class LoginTest extends AppTest {

    @Test
    public void appOpensLoginWithoutSessionAndTheRoleHomeWithOne() {
        // With no stored session the splash screen routes to login; the same splash is opened
        // again after login to show that a stored session changes its target.
        assertOpens(LoginActivity.class, next(open(SplashActivity.class)));

        owner("Ravi", "9876543210");
        login("9876543210");
        assertOpens(NavigationActivity.class, next(open(SplashActivity.class)));
    }

    @Test
    public void ownerLogsInAndTheSessionIsStored() {
        // owner returns the backend's user row, so the token and id it holds can be compared with
        // what the app stored.
        JsonObject user = owner("Ravi", "9876543210");
        Intent home = login("9876543210");

        assertOpens(NavigationActivity.class, home);
        assertEquals("login", home.getStringExtra("mode"));
        // After an owner login the current and the primary token keys both hold the owner's own
        // token.
        assertEquals(Json.str(user, "token"), AppPreference.getTokenKey(app));
        assertEquals(Json.str(user, "token"), AppPreference.getPrimaryTokenKey(app));
        assertEquals(Json.str(user, "id"), AppPreference.getUserId(app));
        // An owner login stores user type 2 and invoice access 2, and its parent user id is the
        // owner's own id.
        assertEquals(2, AppPreference.getUserType(app));
        assertEquals("Ravi Warehousing", AppPreference.getCompanyName(app));
        assertEquals("INV", AppPreference.getInvPrefix(app));
        assertEquals("Owner", AppPreference.getRoleName(app));
        assertEquals(2, AppPreference.getInvoiceAccess(app));
        assertEquals(Json.i(user, "id"), AppPreference.getParentUserId(app));
    }

    @Test
    public void seededAdminAndEmployeeReachTheirHomes() {
        // These two numbers belong to accounts the backend seeds itself; the test creates neither.
        assertOpens(AdminNavigationActivity.class, login("9000000001"));
        assertOpens(AdminNavigationActivity.class, next(open(SplashActivity.class)));

        // Clearing the preferences between the logins makes the second splash check read only the
        // employee's session.
        AppPreference.clearAllSP(app);
        assertOpens(EmployeeNavigationActivity.class, login("9000000002"));
        assertOpens(EmployeeNavigationActivity.class, next(open(SplashActivity.class)));
    }

    @Test
    public void unknownNumberOpensSignUpWithIt() {
        LoginActivity login = open(LoginActivity.class);
        // This number matches no user, so login answers with the sign-up screen instead of the OTP
        // screen.
        type(login, R.id.et_number, "9123456780");
        click(login, R.id.btn_agree);

        Intent signUp = next(login);
        assertOpens(SignUpActivity.class, signUp);
        assertEquals("9123456780", signUp.getStringExtra("mobile"));
        // The toast is matched word for word as the app shows it.
        assertEquals("User not exits", toast());
    }

    @Test
    public void numberOfOtherLengthIsRefusedOnTheScreen() {
        owner("Ravi", "9876543210");
        LoginActivity login = open(LoginActivity.class);
        // Nine digits are refused on the screen before any request is sent.
        type(login, R.id.et_number, "987654321");
        click(login, R.id.btn_agree);

        assertEquals("Incorrect mobile number", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No row in the otps table proves the backend was never asked for a code.
        assertTrue(backend.db.rows("otps").isEmpty());
    }

    @Test
    public void wrongOtpIsRefusedAndResendGivesANewOne() {
        owner("Ravi", "9876543210");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_number, "9876543210");
        click(login, R.id.btn_agree);
        Intent otpIntent = next(login);
        OtpActivity otp = open(OtpActivity.class, otpIntent);

        // The wrong code is picked from the sent one: if the sent code is 000000 the test types
        // 111111, otherwise 000000, so the typed code never matches.
        String sent = otpIntent.getStringExtra("otp");
        type(otp, R.id.et_otp, sent.equals("000000") ? "111111" : "000000");
        click(otp, R.id.btn_next);
        waitFor(() -> "Invalid OTP".equals(toast()));
        // A refused OTP leaves the token key empty, so no session is stored.
        assertEquals("", AppPreference.getTokenKey(app));

        // Resend adds a second row to otps; only that row's code (index 1) is typed next, and it
        // logs in.
        click(otp, R.id.tv_recendOtp);
        waitFor(() -> backend.db.rows("otps").size() == 2);
        String resent = Json.str(backend.db.rows("otps").get(1), "otp");
        type(otp, R.id.et_otp, resent);
        click(otp, R.id.btn_next);
        assertOpens(NavigationActivity.class, next(otp));
    }

    @Test
    public void signUpStoresTheOwnerAndVerifiesIntoHome() {
        // The sign-up screen is given the mobile extra that login passes for an unknown number.
        SignUpActivity signUp = open(SignUpActivity.class, new Intent(app, SignUpActivity.class).putExtra("mobile", "9123456780"));
        type(signUp, R.id.et_full_name, "Meera");
        type(signUp, R.id.et_company_name, "Meera Stores");
        type(signUp, R.id.et_email, "meera@example.com");
        type(signUp, R.id.et_address, "12 Dock Road");
        type(signUp, R.id.et_pincode, "400001");
        type(signUp, R.id.et_city, "Mumbai");
        type(signUp, R.id.at_state, "Maharashtra");
        ((android.widget.CheckBox) signUp.findViewById(R.id.term_check)).setChecked(true);
        click(signUp, R.id.btn_next);

        // After sign-up the OTP screen is started with mode "signup", which it hands on to the
        // home intent.
        Intent otpIntent = next(signUp);
        assertOpens(OtpActivity.class, otpIntent);
        assertEquals("signup", otpIntent.getStringExtra("mode"));
        // Index 2 is the third users row: the backend's two seeded accounts come first.
        JsonObject user = backend.db.rows("users").get(2);
        assertEquals("Meera Stores", Json.str(user, "company_name"));
        assertEquals("Mumbai", Json.str(user, "city"));

        // Unlike login, sign-up passes an empty otp extra, so the code is read from the backend
        // through TeamBase.sentOtp.
        assertEquals("", otpIntent.getStringExtra("otp"));

        OtpActivity otp = open(OtpActivity.class, otpIntent);
        type(otp, R.id.et_otp, TeamBase.sentOtp("9123456780"));
        click(otp, R.id.btn_next);
        Intent home = next(otp);
        assertOpens(NavigationActivity.class, home);
        assertEquals("signup", home.getStringExtra("mode"));
    }

    @Test
    public void signUpOfARegisteredNumberIsRefused() {
        owner("Ravi", "9876543210");
        SignUpActivity signUp = open(SignUpActivity.class, new Intent(app, SignUpActivity.class).putExtra("mobile", "9876543210"));
        ((RadioGroup) signUp.findViewById(R.id.rg_user_type)).check(R.id.rb_employee);
        // The employee radio and a new name do not matter; the number alone decides the refusal.
        type(signUp, R.id.et_full_name, "Ravi again");
        type(signUp, R.id.et_email, "ravi@example.com");
        ((android.widget.CheckBox) signUp.findViewById(R.id.term_check)).setChecked(true);
        click(signUp, R.id.btn_next);

        waitFor(() -> "This mobile number is already registered".equals(toast()));
        // Every intent started after the refusal is drained, and each must have no component, so
        // no screen of the app is opened.
        for (Intent started; (started = shadowOf(signUp).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        // Three rows: the two seeded accounts plus the owner; the refused sign-up adds none.
        assertEquals(3, backend.db.rows("users").size());
    }

    @Test
    public void logoutFromTheProfileClearsTheSession() {
        owner("Ravi", "9876543210");
        login("9876543210");
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.menu_logout);
        // Logout asks first; only the positive button of the latest dialog ends the session.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.v_positive).performClick();

        Intent next = next(profile);
        assertOpens(LoginActivity.class, next);
        // CLEAR_TASK means the screens left behind cannot be reached with back.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", AppPreference.getTokenKey(app));
        // After logout the token reads empty and the user type reads -1.
        assertEquals(-1, AppPreference.getUserType(app));
        assertOpens(LoginActivity.class, next(open(SplashActivity.class)));
    }

    @Test
    public void termsOpenInTheWebView() {
        SignUpActivity signUp = open(SignUpActivity.class);
        // The terms link is opened from the sign-up screen, and its intent carries both the url
        // and the title extras.
        click(signUp, R.id.tv_terms);
        Intent terms = next(signUp);
        assertOpens(WebViewActivity.class, terms);

        WebViewActivity page = open(WebViewActivity.class, terms);
        // The web view must load exactly the url extra, and the header must show the title extra.
        assertEquals(terms.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(terms.getStringExtra("title"),
                ((android.widget.TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }
}
