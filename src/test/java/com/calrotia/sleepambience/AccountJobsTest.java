/*
 * Robolectric tests that drive the account screens through their widgets and check dialogs,
 * toasts, activity results and the Parse current user. TestSupport.server is used both to create
 * users up front and to read back what the app saved. Each test builds the activities it needs,
 * follows started intents with next, and fills forms with type and click; dialogText reads
 * messages from the app's custom alert dialog. Steps that talk to the server are awaited with
 * waitFor rather than asserted at once.
 */
package com.calrotia.sleepambience;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrotia.sleepambience.market.ForgotPassword;
import com.calrotia.sleepambience.market.LoginActivity;
import com.calrotia.sleepambience.market.SelectNewPassword;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calrotia.sleepambience.TestSupport.server;
import static com.calrotia.sleepambience.TestSupport.uniqueName;
import static com.calrotia.sleepambience.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: sign up, log in, forgot password, the account screen, change password, select new password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void signUpFromSettingsAccountsCreatesAndLogsInTheUser() throws Exception {
        // Called before MainActivity is built, so its setup sees that state.
        TestSupport.pastFirstRun();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.ab_settings);
        Preferences settings = next(main, Preferences.class);
        // Settings shows its preferences in a PreferenceFragment placed in the content view, so
        // the account entry is looked up by its title and its intent is reused to start Accounts.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Accounts accounts = Robolectric.buildActivity(Accounts.class,
                find(fragment.getPreferenceScreen(), settings.getString(R.string.pref_account)).getIntent()).setup().get();
        // Logged out: only the login button shows, while logout, change password and the email row
        // are hidden.
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.bLogin).getVisibility());
        assertFalse(accounts.findViewById(R.id.bLogout).isShown() || accounts.findViewById(R.id.bChangePassword).isShown()
                || accounts.findViewById(R.id.llEmail).isShown());

        accounts.findViewById(R.id.bLogin).performClick();
        LoginActivity login = next(accounts, LoginActivity.class);
        String name = uniqueName("u");
        signUp(login, name, "abcd", name + "@example.com");
        waitFor(login::isFinishing);
        // Both toasts appear, account_created first and login_successful last, since showedToast
        // searches all toasts while getTextOfLatestToast sees only the final one.
        assertTrue(ShadowToast.showedToast(login.getString(R.string.account_created)));
        assertEquals(login.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
        // The server's copy of the user must hold the email typed into the form.
        assertTrue(server("GET", "users/" + ParseUser.getCurrentUser().getObjectId(), null).contains(name + "@example.com"));
    }

    @Test
    public void signUpChecksInputAndShowsTheServersTakenAnswers() throws Exception {
        String name = uniqueName("u");
        // A user made directly on the server with this name and its email sets up both "taken"
        // answers below.
        server("POST", "users", "{\"username\":\"" + name + "\",\"password\":\"abcd\",\"email\":\"" + name + "@example.com\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // signUp reads bCreateUser's parent, so the test first waits for that view to exist.
        waitFor(() -> login.findViewById(R.id.bCreateUser) != null);

        // The three checks below fail before any server call: a one-letter name, a malformed
        // email, then a three-letter password. An empty email is not reported as invalid.
        signUp(login, "a", "abcd", "");
        assertEquals(login.getString(R.string.fix_details), dialogText());
        signUp(login, "ab", "abcd", "not-an-email");
        assertEquals(login.getString(R.string.email_invalid), dialogText());
        signUp(login, "ab", "abc", "");
        assertEquals(login.getString(R.string.fix_details), dialogText());

        // Only these two reach the server: a taken name, then a new name with a taken email, each
        // answered by its own dialog.
        signUp(login, name, "abcd", "");
        waitFor(() -> login.getString(R.string.username_taken).equals(dialogText()));
        signUp(login, name + "x", "abcd", name + "@example.com");
        waitFor(() -> login.getString(R.string.email_taken).equals(dialogText()));
        // Neither failed sign-up may leave a logged-in user.
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void logInChecksInputAndPasswordAndReturnsOk() throws Exception {
        String name = uniqueName("u");
        // This user has no email, which logging in doesn't need.
        server("POST", "users", "{\"username\":\"" + name + "\",\"password\":\"abcd\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.findViewById(R.id.bForgotPassword) != null);
        // The forgot-password button's parent is the login form, whose fields logIn fills.
        View form = (View) login.findViewById(R.id.bForgotPassword).getParent();

        // Three letters is refused on the device with wrong_details; four wrong letters reach the
        // server and end in the login_failed toast.
        logIn(form, name, "abc");
        assertEquals(login.getString(R.string.wrong_details), dialogText());
        logIn(form, name, "abce");
        waitFor(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        logIn(form, name, "abcd");
        waitFor(login::isFinishing);
        assertEquals(login.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void forgotPasswordMailsKnownAddressesOnly() throws Exception {
        String name = uniqueName("u");
        server("POST", "users", "{\"username\":\"" + name + "\",\"password\":\"abcd\",\"email\":\"" + name + "@example.com\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.findViewById(R.id.bForgotPassword) != null);
        login.findViewById(R.id.bForgotPassword).performClick();
        ForgotPassword forgot = next(login, ForgotPassword.class);
        View root = forgot.findViewById(android.R.id.content);

        // A string that isn't in email form is refused on the device with a dialog.
        type(root, R.id.etEmail, "nobody");
        click(root, R.string.reset_password);
        assertEquals(forgot.getString(R.string.enter_email_address), dialogText());

        // A well-formed address that no user has gets a toast after the server round trip.
        type(root, R.id.etEmail, "nobody" + name + "@example.com");
        click(root, R.string.reset_password);
        waitFor(() -> forgot.getString(R.string.no_such_user).equals(ShadowToast.getTextOfLatestToast()));

        // This is the mail count before the request, so the mail the request sends is the one at
        // that index.
        int kept = TestSupport.mails().size();
        type(root, R.id.etEmail, name + "@example.com");
        click(root, R.string.reset_password);
        waitFor(() -> forgot.getString(R.string.send_email_success).equals(dialogText()));
        waitFor(() -> TestSupport.mails().size() > kept);
        assertTrue(TestSupport.mails().get(kept).contains("\"to\":\"" + name + "@example.com\""));
    }

    @Test
    public void accountsShowsTheUserChangesEmailAndLogsOut() throws Exception {
        // Signs up through Parse directly, leaving that user logged in for Accounts to show.
        String name = signedUpUser();
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        View root = accounts.findViewById(android.R.id.content);
        assertEquals(name, ((TextView) accounts.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals(name + "@example.com", ((TextView) accounts.findViewById(R.id.tvEmail)).getText().toString());
        assertTrue(accounts.findViewById(R.id.bLogout).isShown() && accounts.findViewById(R.id.bChangePassword).isShown());
        assertFalse(accounts.findViewById(R.id.bLogin).isShown());

        click(root, R.string.change_email);
        type(root, R.id.etEmailEdit, "not-an-email");
        click(root, R.string.save);
        assertEquals(accounts.getString(R.string.email_invalid), dialogText());
        // A blank address saves nothing and returns to view mode: the email row and logout come
        // back, and the edit field and its button bar are hidden.
        type(root, R.id.etEmailEdit, " ");
        click(root, R.string.save);
        assertTrue(accounts.findViewById(R.id.llEmail).isShown() && accounts.findViewById(R.id.bLogout).isShown());
        assertFalse(accounts.findViewById(R.id.llEmailEdit).isShown() || accounts.findViewById(R.id.bottomButtonBarChangeEmail).isShown());

        click(root, R.string.change_email);
        type(root, R.id.etEmailEdit, "new" + name + "@example.com");
        click(root, R.string.save);
        // A good address is saved; Accounts then finishes and starts itself anew, which next picks
        // up below.
        waitFor(accounts::isFinishing);
        assertEquals(accounts.getString(R.string.email_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(server("GET", "users/" + ParseUser.getCurrentUser().getObjectId(), null).contains("new" + name + "@example.com"));

        Accounts again = next(accounts, Accounts.class);
        assertEquals("new" + name + "@example.com", ((TextView) again.findViewById(R.id.tvEmail)).getText().toString());
        again.findViewById(R.id.bLogout).performClick();
        assertEquals(again.getString(R.string.logout_successful), ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
        // After logout the restarted Accounts shows the login button again.
        assertTrue(next(again, Accounts.class).findViewById(R.id.bLogin).isShown());
    }

    @Test
    public void changePasswordChecksLengthAndSavesOnTheServer() throws Exception {
        String name = signedUpUser();
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        accounts.findViewById(R.id.bChangePassword).performClick();
        ChangePassword change = next(accounts, ChangePassword.class);
        View root = change.findViewById(android.R.id.content);

        // A three-letter password padded with spaces is rejected with wrong_passwords.
        type(root, R.id.etNewPassword, " abc ");
        click(root, R.string.change_password);
        assertEquals(change.getString(R.string.wrong_passwords), dialogText());
        type(root, R.id.etNewPassword, "efgh");
        click(root, R.string.change_password);
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        // Logging out and back in with the new password proves the server stored it.
        ParseUser.logOut();
        assertEquals(name, ParseUser.logIn(name, "efgh").getUsername());
    }

    @Test
    public void selectNewPasswordReturnsALongEnoughPassword() {
        SelectNewPassword select = Robolectric.buildActivity(SelectNewPassword.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectNewPassword.class)).setup().get();
        View root = select.findViewById(android.R.id.content);
        // Spaces are stripped before the length check: " abc " is refused as short, while " abcd "
        // is accepted and returned as abcd.
        type(root, R.id.etPassword, " abc ");
        click(root, R.string.dialog_ok);
        assertEquals(select.getString(R.string.short_password), dialogText());
        // A refused password keeps the screen open.
        assertFalse(select.isFinishing());
        type(root, R.id.etPassword, " abcd ");
        click(root, R.string.dialog_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("abcd", shadowOf(select).getResultIntent().getStringExtra("com.calrotia.sleepambience.newpassword"));
    }

    /** Signs up a fresh user with an email, who is then the current user; returns the name. */
    private static String signedUpUser() throws Exception {
        ParseUser user = new ParseUser();
        String name = uniqueName("u");
        user.setUsername(name);
        user.setPassword("abcd");
        user.setEmail(name + "@example.com");
        user.signUp();
        return name;
    }

    private static void signUp(LoginActivity login, String name, String password, String email) {
        // Lookups start from the create button's parent, so they land on the sign-up form's fields
        // and not on same-id fields of the login form.
        View form = (View) login.findViewById(R.id.bCreateUser).getParent();
        type(form, R.id.etUsername, name);
        type(form, R.id.etPassword, password);
        type(form, R.id.etEmail, email);
        form.findViewById(R.id.bCreateUser).performClick();
    }

    private static void logIn(View form, String name, String password) {
        type(form, R.id.etUsername, name);
        type(form, R.id.etPassword, password);
        form.findViewById(R.id.bLogin).performClick();
    }

    /**
     * Takes the next intent recorded as started by from, checks its target class, and builds that
     * activity through setup with it, so any extras the app added reach the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // Searches depth first: groups are searched but never matched by their own title, and
            // the first preference whose title equals the text wins. Returns null if there is
            // none.
            Preference found = p instanceof PreferenceGroup ? find((PreferenceGroup) p, title) : title.equals(p.getTitle()) ? p : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Sets the text directly, without key events or focus.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Clicks the shown button with that text. */
    private static void click(View root, int text) {
        // Every shown Button with that text is clicked, not just the first; buttons hidden
        // directly or through a parent are skipped.
        if (root instanceof Button && root.isShown() && ((Button) root).getText().toString().equals(root.getContext().getString(text))) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The message of the last custom alert dialog shown, if it is the last dialog. */
    private static String dialogText() {
        // Returns null when no dialog has been shown or the latest one lacks tvMessage, so an
        // assertEquals against a message then fails.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(R.id.tvMessage);
        return message == null ? null : message.getText().toString();
    }
}
