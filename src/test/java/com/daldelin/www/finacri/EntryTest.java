/*
 * Robolectric tests of how users get into the app: choosing customer or advisor, signing up,
 * signing in, resetting a password, failed requests, push-token registration, and the location
 * check that routes to the first screen. Each test gets a fresh StubServer from Backend.fresh and
 * sets the walkthrough flags first. Flows move from screen to screen through next, which checks
 * the class of the intent each screen started before building it. The tests check the "CashCow"
 * preferences that the screens write (userselection, userstypesaved, adv_id) and the parameters
 * the server last received.
 */
package com.daldelin.www.finacri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.daldelin.www.finacri.Tools.GetPrefs;
import com.daldelin.www.finacri.UserApp.LoginUserActivity;
import com.daldelin.www.finacri.UserApp.SignUpUserActivity;
import com.daldelin.www.finacri.UserApp.UserAdvisorSelection;
import com.daldelin.www.finacri.UserApp.UserDashboardActivity;
import com.daldelin.www.finacri.UserApp.UserForgotPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    private StubServer server;
    /**
     * The "CashCow" preferences are the ones DrawerScreensTest fills by hand. Here the tests read
     * what the screens themselves write.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("CashCow", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        server = Backend.fresh();
        // Both walkthrough flags are set because the tests build both customer and advisor
        // screens.
        GetPrefs.setStringValue(GetPrefs.WalkThrough, "true", app);
        GetPrefs.setStringValue(GetPrefs.WalkThroughUser, "true", app);
    }

    /** The screen `from` started, checked to be `type`, created and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class name first fails with a clear message when the wrong screen started.
        // If no screen started, intent is null and this line throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T choose(int choice, Class<T> login) {
        UserAdvisorSelection selection = Robolectric.buildActivity(UserAdvisorSelection.class).setup().get();
        selection.findViewById(choice).performClick();
        // The selection screen closes itself after a choice, so the login screen it started is the
        // only one left.
        assertTrue(selection.isFinishing());
        return next(selection, login);
    }

    private static <T extends Activity> T signIn(LoginUserActivity login, String phone, String password, Class<T> dashboard) {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.complete_login).performClick();
        // The next intent is read only after login is finishing, because the dashboard is started
        // once the server has answered.
        Backend.waitUntil(login::isFinishing);
        return next(login, dashboard);
    }

    private static String drawerName(Activity dashboard) {
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // The signed-in name is shown in the first header view of the NavigationView.
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.UserName)).getText().toString();
    }

    @Test
    public void customerSignsUpThenSignsInToTheDashboard() {
        LoginUserActivity login = choose(R.id.select_customer, LoginUserActivity.class);
        // Choosing customer stores "1" as userselection before any sign-in.
        assertEquals("1", prefs.getString("userselection", ""));

        login.findViewById(R.id.login_go_signup).performClick();
        SignUpUserActivity signUp = next(login, SignUpUserActivity.class);
        type(signUp, R.id.signup_name, "Anita Rao");
        type(signUp, R.id.signup_phone, "9876500003");
        type(signUp, R.id.signup_email, "anita@example.com");
        type(signUp, R.id.signup_password, "secret1");
        signUp.findViewById(R.id.signup_submit).performClick();
        Backend.waitUntil(signUp::isFinishing);
        // Customers register with is_advisor_customer "1". Advisors use "2", as
        // advisorSignsInToMainActivity shows.
        assertEquals("1", server.last("adv_register.php").get("is_advisor_customer"));

        // The same login screen is used again after sign-up has finished, so returning from
        // sign-up does not close it.
        UserDashboardActivity dashboard = signIn(login, "9876500003", "secret1", UserDashboardActivity.class);
        assertEquals("Anita Rao", drawerName(dashboard));
        assertEquals("1", prefs.getString("userstypesaved", ""));
    }

    @Test
    public void loginRefusesAWrongPasswordAndTheOtherAccountType() {
        LoginUserActivity login = choose(R.id.select_customer, LoginUserActivity.class);
        type(login, R.id.login_phone, "9876500001");
        type(login, R.id.login_password, "wrong1");
        login.findViewById(R.id.complete_login).performClick();
        Backend.waitForAnswer(server, "adv_login.php", 1);
        // A wrong password is shown as an error on the password field, and no screen is started.
        assertEquals("Mobile Number or Password Mismatch", ((EditText) login.findViewById(R.id.login_password)).getError());

        // 9876500001 is a customer account, so the advisor login refuses it with a toast even
        // though the password is right.
        LoginActivity advisorLogin = choose(R.id.select_advisor, LoginActivity.class);
        type(advisorLogin, R.id.login_phone, "9876500001");
        type(advisorLogin, R.id.login_password, "pass1234");
        advisorLogin.findViewById(R.id.complete_login).performClick();
        Backend.waitForAnswer(server, "adv_login.php", 2);
        assertEquals("Please Login in as an Advisor", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(advisorLogin).getNextStartedActivity());
        // A refused login leaves userstypesaved unset, and its default here is the empty string.
        assertEquals("", prefs.getString("userstypesaved", ""));
    }

    @Test
    public void loginComesBackWhenItsRequestFails() {
        LoginUserActivity login = choose(R.id.select_customer, LoginUserActivity.class);
        type(login, R.id.login_phone, "9876500001");
        type(login, R.id.login_password, "pass1234");
        // Both failure modes the StubServer offers are tried, and one login screen is used for
        // both.
        for (String how : new String[]{"drop", "page"}) {
            server.fail("adv_login.php", how);
            login.findViewById(R.id.complete_login).performClick();
            // Once the progress bar is gone, the window must be touchable again and the screen
            // must still be open. Otherwise a failed request would leave the user stuck.
            Backend.waitUntil(() -> login.findViewById(R.id.loginprogressBar).getVisibility() == View.GONE);
            assertEquals(0, login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            assertFalse(login.isFinishing());
        }
        assertEquals("Oops... Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advisorSignsInToMainActivity() {
        LoginActivity login = choose(R.id.select_advisor, LoginActivity.class);
        MainActivity main = signIn(login, "9876500002", "pass1234", MainActivity.class);
        assertEquals("2", server.last("adv_login.php").get("is_advisor_customer"));
        assertEquals("2", prefs.getString("userstypesaved", ""));
        assertEquals("1002", prefs.getString("adv_id", ""));
        assertEquals("Rahul Mehta", drawerName(main));
    }

    @Test
    public void forgotPasswordSetsTheNewPassword() {
        LoginUserActivity login = choose(R.id.select_customer, LoginUserActivity.class);
        login.findViewById(R.id.forgot_password).performClick();
        UserForgotPasswordActivity forgot = next(login, UserForgotPasswordActivity.class);
        type(forgot, R.id.forgot_phone, "9876500001");
        type(forgot, R.id.forgot_new_password, "newpass9");
        forgot.findViewById(R.id.forgot_submit).performClick();
        Backend.waitUntil(forgot::isFinishing);

        // signIn asserts that the dashboard opens, so success proves the new password was stored.
        signIn(login, "9876500001", "newpass9", UserDashboardActivity.class);
    }

    @Test
    public void signUpAndForgotPasswordRefuseBadOrUnknownNumbers() {
        SignUpUserActivity signUp = Robolectric.buildActivity(SignUpUserActivity.class).setup().get();
        type(signUp, R.id.signup_name, "Priya");
        type(signUp, R.id.signup_phone, "9876500001");
        // The address has no dot after the @, so it fails the check and the error appears on the
        // email field.
        type(signUp, R.id.signup_email, "priya@example");
        type(signUp, R.id.signup_password, "secret1");
        signUp.findViewById(R.id.signup_submit).performClick();
        assertEquals("Enter valid email", ((EditText) signUp.findViewById(R.id.signup_email)).getError());
        type(signUp, R.id.signup_email, "priya@example.com");
        signUp.findViewById(R.id.signup_submit).performClick();
        Backend.waitForAnswer(server, "adv_register.php", 1);
        // The number is well formed but already taken, so the server's refusal is shown on the
        // phone field and the screen stays open.
        assertEquals("Mobile number already registered", ((EditText) signUp.findViewById(R.id.signup_phone)).getError());
        assertFalse(signUp.isFinishing());

        UserForgotPasswordActivity forgot = Robolectric.buildActivity(UserForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.forgot_phone, "9876500099");
        type(forgot, R.id.forgot_new_password, "newpass9");
        forgot.findViewById(R.id.forgot_submit).performClick();
        Backend.waitForAnswer(server, "forgot_password.php", 1);
        assertEquals("Mobile number not registered", ((EditText) forgot.findViewById(R.id.forgot_phone)).getError());
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void storedTokenIsRegisteredOnceByEachDashboard() {
        Object[][] cases = {{MainActivity.class, "1002"}, {UserDashboardActivity.class, "1001"}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked") Class<? extends Activity> dashboard = (Class<? extends Activity>) c[0];
            // adv_id is the only id stored here, and the dashboards send it as advisor_id even for
            // the customer "1001".
            prefs.edit().putString("adv_id", (String) c[1]).commit();
            // The status is reset each round so that "DONE" from the previous dashboard does not
            // end the wait below early.
            GetPrefs.getInstance(app).saveDeviceTokenStatus("");
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-" + c[1]);
            // Requests already counted are taken as the baseline, so only the dashboards'
            // registrations are measured.
            int before = server.count("fcmregister.php");

            Robolectric.buildActivity(dashboard).setup();
            Backend.waitUntil(() -> GetPrefs.getInstance(app).getDeviceTokenStatus().equals("DONE"));
            assertEquals(c[1], server.last("fcmregister.php").get("advisor_id"));
            assertEquals("token-" + c[1], server.last("fcmregister.php").get("token"));

            // A second dashboard built after the status is "DONE" must not register again. The
            // count goes up by exactly one per case.
            Robolectric.buildActivity(dashboard).setup();
            // Backend.idle is given the chance to run any request the second dashboard started
            // before the count is read.
            Backend.idle();
            assertEquals(before + 1, server.count("fcmregister.php"));
        }
    }

    @Test
    public void locationCheckWaitsForLocationThenRoutesBySignedInType() {
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, the check screen stays open and its button opens the system
        // location settings.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<CheckLocationAvailability> check = Robolectric.buildActivity(CheckLocationAvailability.class).setup();
        assertFalse(check.get().isFinishing());
        check.get().findViewById(R.id.location_settings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(check.get()).getNextStartedActivity().getAction());

        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Pausing and resuming runs the check again. Turning on only the network provider is
        // enough to pass it.
        check.pause().resume();
        assertTrue(check.get().isFinishing());
        // No account type is stored yet, so the check sends the user to the choice of customer or
        // advisor.
        next(check.get(), UserAdvisorSelection.class);

        // A stored userstypesaved of "1" routes to the customer dashboard and "2" to MainActivity.
        // The network provider stays on from above.
        Object[][] cases = {{"1", UserDashboardActivity.class}, {"2", MainActivity.class}};
        for (Object[] c : cases) {
            prefs.edit().putString("userstypesaved", (String) c[0]).commit();
            CheckLocationAvailability signedIn = Robolectric.buildActivity(CheckLocationAvailability.class).setup().get();
            assertEquals(((Class<?>) c[1]).getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
