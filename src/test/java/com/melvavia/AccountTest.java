/*
 * Drives the account screens through Robolectric against the server that AppTest starts once per
 * class, as a user would: it types into fields, clicks views and opens each activity the app
 * starts with nextScreen. Server answers arrive on other threads, so every check that depends on
 * one first runs waitFor, which pumps the main looper until the condition holds. The tests share
 * the Robolectric application: its Pref values (User_Id), the local database, the latest toast and
 * the queue of started activities. Most tests call the signUp helper before opening screens that
 * need a logged-in user.
 */
package com.melvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.melvavia.Model.GetUserInfoResult;
import com.melvavia.activities.ChangePasswordActivity;
import com.melvavia.activities.ForgotPasswordActivity;
import com.melvavia.activities.HelpPager;
import com.melvavia.activities.LoginActivity;
import com.melvavia.activities.MainActivity;
import com.melvavia.activities.ProfileActivity;
import com.melvavia.activities.SignUpActivity;
import com.melvavia.activities.SplashActivity;
import com.melvavia.api.GetUserInfoAPI;
import com.melvavia.api.LoginAPI;
import com.melvavia.bll.GoalBll;
import com.melvavia.bll.TaskBll;
import com.melvavia.bll.UserBll;
import com.melvavia.data.Constant;
import com.melvavia.data.DBHelper;
import com.melvavia.data.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account tests: sign up, log in, forgot password, profile, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    @Test
    public void signUpWithGalleryPictureThenLogIn() throws Exception {
        // Sign-up is reached by the click on LoginActivity, so nextScreen opens whatever activity
        // that click started.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tvSignUp).performClick();
        Activity signUp = nextScreen();
        pickFromGallery(signUp, R.id.ivSignUpProfilePic, "face.jpg");
        // System.nanoTime gives each run an address the server has not seen, since all tests in
        // the class talk to the same server.
        String email = "new" + System.nanoTime() + "@example.com";
        type(signUp, R.id.etEmail, email);
        type(signUp, R.id.etFirstName, "Ann");
        type(signUp, R.id.etLastName, "Lee");
        type(signUp, R.id.etPwd, "secret1");
        type(signUp, R.id.etcPwd, "secret1");
        signUp.findViewById(R.id.btnSignUp).performClick();
        assertEquals(HelpPager.class, nextScreen().getClass());
        // the picture went up first and its stored name came back as the account's picture
        assertTrue(pref("Pref_User_Image").matches("\\d+_face\\.jpg"));
        // Kept so the later login can be shown to restore this same account id.
        String userId = pref("User_Id");
        // the account's goal and task at the server only: the login must load them
        addTask(signUp, addGoal(signUp, "Launch", "2099-06-30"), "Plan", "2099-03-05 09:00", "2099-03-05 10:00", "1", "1");
        DBHelper db = new DBHelper(signUp);
        // No WHERE clause, so every local task and goal row is removed, not just this account's.
        db.execute("DELETE FROM pivi_task");
        db.execute("DELETE FROM pivi_goal");
        db.close();

        // An empty User_Id is the logged-out value that logoutClearsUserAndShowsLogin also checks
        // for, so the login starts from that state.
        Pref.setStringValue(signUp, "User_Id", "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, email);
        type(login, R.id.etPwd, "secret1");
        login.findViewById(R.id.btnSignin).performClick();
        // HelpPager opens only after login, goallist and tasklist have all answered
        assertEquals(HelpPager.class, nextScreen().getClass());
        // LoginActivity finishes itself once it has started the next screen.
        assertTrue(login.isFinishing());
        assertEquals(userId, pref("User_Id"));
        // Empty filters list every goal; get(0) is this goal because the tables were emptied
        // above.
        assertEquals("Launch", new GoalBll(login).goalList("", "", "").get(0).goaltitle);
        assertEquals("Plan", new TaskBll(login).taskList("", "", "", "", "", "", "").get(0).tasktitle);
    }

    @Test
    public void loginRefusesBadInput() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account exists, so the wrong-password case below is refused for its password and not
        // for an unknown address.
        String email = signUp(login);
        type(login, R.id.etEmail, "not-an-email");
        login.findViewById(R.id.btnSignin).performClick();
        // The address format is checked first; the still-empty password gets no error yet.
        assertEquals(login.getString(R.string.vEmail), error(login, R.id.etEmail));

        type(login, R.id.etEmail, email);
        login.findViewById(R.id.btnSignin).performClick();
        // A valid address moves the error to etPwd, so the checks run one field at a time before
        // any request.
        assertEquals(login.getString(R.string.vPwd), error(login, R.id.etPwd));

        type(login, R.id.etPwd, "wrong99");
        login.findViewById(R.id.btnSignin).performClick();
        // "wrong99" passes the local checks, so the refusal is a toast that appears only after the
        // server answers.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        // A refused login starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A null active network means no connection; that toast shows without waitFor, because it
        // comes before any request.
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login.findViewById(R.id.btnSignin).performClick();
        assertEquals(login.getString(R.string.checkInternet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpChecksFieldsInOrder() {
        // submitSignUp returns the error on the field expected to fail next, so fixing one field
        // per step shows the order: email, first name, last name, password length, confirmation.
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.etEmail, "ann@");
        assertEquals(signUp.getString(R.string.vEmail), submitSignUp(signUp, R.id.etEmail));
        type(signUp, R.id.etEmail, "ann" + System.nanoTime() + "@example.com");
        assertEquals(signUp.getString(R.string.vfname), submitSignUp(signUp, R.id.etFirstName));
        type(signUp, R.id.etFirstName, "Ann");
        assertEquals(signUp.getString(R.string.vlname), submitSignUp(signUp, R.id.etLastName));
        type(signUp, R.id.etLastName, "Lee");
        // Five characters get vPwd and "123456" gets past that check, so for these inputs the
        // limit falls between five and six.
        type(signUp, R.id.etPwd, "12345");
        assertEquals(signUp.getString(R.string.vPwd), submitSignUp(signUp, R.id.etPwd));
        type(signUp, R.id.etPwd, "123456");
        type(signUp, R.id.etcPwd, "123457");
        assertEquals(signUp.getString(R.string.vPwdmatch), submitSignUp(signUp, R.id.etcPwd));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordKnownAndUnknownEmail() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = signUp(login);
        login.findViewById(R.id.tvFgtPwd).performClick();
        Activity screen = nextScreen();
        assertEquals(ForgotPasswordActivity.class, screen.getClass());
        // The wait compares with the exact text rather than any toast, so an older toast can't end
        // it.
        type(screen, R.id.etEmail, "nobody" + System.nanoTime() + "@example.com");
        screen.findViewById(R.id.btnSubmit).performClick();
        String notRegistered = screen.getString(R.string.toast_Email_Not_Registered);
        waitFor(() -> notRegistered.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(screen, R.id.etEmail, email);
        screen.findViewById(R.id.btnSubmit).performClick();
        // A registered address returns the user to LoginActivity along with the confirmation
        // toast.
        assertEquals(LoginActivity.class, nextScreen().getClass());
        assertEquals(screen.getString(R.string.toast_ForgotPassword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsUserAndSavesEditsWithNewPicture() throws Exception {
        String email = signUp(Robolectric.buildActivity(LoginActivity.class).setup().get());
        // signUp stored this account as the logged-in user, so the profile button opens it.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnProfile).performClick();
        Activity profile = nextScreen();
        assertEquals(ProfileActivity.class, profile.getClass());
        // The fields fill in only after the server answers, so the email is waited for before the
        // names are read.
        waitFor(() -> text(profile, R.id.etEmail).equals(email));
        assertEquals("Ann", text(profile, R.id.etFirstName));
        assertEquals("Lee", text(profile, R.id.etLastName));

        type(profile, R.id.etFirstName, "Bea");
        pickFromGallery(profile, R.id.ivProfilePic, "me.jpg");
        profile.findViewById(R.id.btnSaveProfile).performClick();
        // The screen finishes only after the save has been answered.
        waitFor(profile::isFinishing);
        assertEquals("Bea", new UserBll(profile).userInfo().Firstname);
        GetUserInfoResult[] atServer = new GetUserInfoResult[1];
        // A one-element array lets the listener hand the answer object out of the lambda.
        new GetUserInfoAPI(profile, (tag, r, obj) -> atServer[0] = (GetUserInfoResult) obj).execute();
        waitFor(() -> atServer[0] != null);
        assertEquals("Bea", atServer[0].Firstname);
        // The stored picture name is digits, an underscore and the picked file's name, as at
        // sign-up.
        assertTrue(atServer[0].profilePic.matches("\\d+_me\\.jpg"));
    }

    @Test
    public void changePasswordChecksCurrentAtServerAndOnlyNewOneLogsIn() {
        String email = signUp(Robolectric.buildActivity(LoginActivity.class).setup().get());
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnChangePassword).performClick();
        Activity screen = nextScreen();
        assertEquals(ChangePasswordActivity.class, screen.getClass());
        // New and confirm match, so only the server can refuse the wrong current password; the
        // screen must stay open.
        type(screen, R.id.etCurrentPwd, "wrong99");
        type(screen, R.id.etNewPwd, "newpass1");
        type(screen, R.id.etConfirmPwd, "newpass1");
        screen.findViewById(R.id.btnChangePassword).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Current password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.etCurrentPwd, "secret1");
        screen.findViewById(R.id.btnChangePassword).performClick();
        waitFor(screen::isFinishing);
        // A successful change also updates the password in the local user row.
        assertEquals("newpass1", new UserBll(screen).userInfo().password);
        // Logging in at the server with each password shows that only the new one is accepted
        // there.
        assertEquals(Constant.API_RESULT.FAIL, login(screen, email, "secret1"));
        assertEquals(Constant.API_RESULT.SUCCESS, login(screen, email, "newpass1"));
    }

    @Test
    public void logoutClearsUserAndShowsLogin() {
        // HelpPager is built first so that its isFinishing shows the logout also closes screens
        // other than MainActivity.
        Activity help = Robolectric.buildActivity(HelpPager.class).setup().get();
        signUp(help);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnLogout).performClick();
        waitFor(main::isFinishing);
        assertTrue(help.isFinishing());
        assertEquals("", pref("User_Id"));
        assertEquals(LoginActivity.class, nextScreen().getClass());
        // A fresh launch after logout also goes to LoginActivity, so the cleared User_Id persists.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class, nextScreen().getClass());
    }

    // ------------------------------------------------------------------ helpers

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // No error set gives null, so tests can assert either a message or its absence.
        return error == null ? null : error.toString();
    }

    private static String submitSignUp(Activity signUp, int fieldId) {
        signUp.findViewById(R.id.btnSignUp).performClick();
        return error(signUp, fieldId);
    }

    private static String pref(String key) {
        // The default "" makes a missing key read the same as a cleared one.
        return Pref.getStringValue(RuntimeEnvironment.getApplication(), key, "");
    }

    private static Constant.API_RESULT login(Activity caller, String email, String password) {
        Constant.API_RESULT[] result = new Constant.API_RESULT[1];
        // Only the API_RESULT is kept; the answer object is ignored, and waitFor fails the test if
        // no answer comes within 15 seconds.
        new LoginAPI(caller, (tag, r, obj) -> result[0] = r).execute(email, password);
        waitFor(() -> result[0] != null);
        return result[0];
    }
}
