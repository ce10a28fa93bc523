/*
 * Drives the account screens through the real UI against a local HTTP server. Accounts are created
 * with a direct form POST; each test then opens the account page from the tool menu, types, clicks
 * and waits for replies. Results are checked three ways: which profile fragment is showing, the
 * in-memory User singleton, and a separately loaded User that reflects what was saved. Network
 * steps use waitUntil, since replies arrive later and are only handled when the main looper is
 * idled.
 */
package com.veldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends AppTestBase {

    /** An account made on the stand-in server by a plain POST; returns its uid. */
    private int registerOnServer(String email, String password, String last, String first, String nick) throws Exception {
        // Builds a urlencoded body from name/value pairs taken two at a time. With values "x" and
        // "" the first two pairs become email=x&password=, with no ampersand before the first
        // pair.
        String body = "";
        String[] form = {"email", email, "password", password, "lastName", last, "firstName", first, "nickName", nick};
        for (int i = 0; i < form.length; i += 2) {
            body += (i == 0 ? "" : "&") + form[i] + "=" + URLEncoder.encode(form[i + 1], "UTF-8");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/account/register").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test here, before the reply is parsed for the new
        // account's uid.
        assertEquals(200, c.getResponseCode());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("uid");
    }

    private void startAndOpenAccount() {
        // The picker flag is stored before starting so no language picker overlay covers the main
        // screen.
        pickerConfirmed();
        start();
        openTool(R.id.tool_AccountBtn);
    }

    private void type(int editTextId, String value) {
        ((EditText) activity.findViewById(editTextId)).setText(value);
    }

    private void logIn(String email, String password) throws InterruptedException {
        type(R.id.login_emailET, email);
        type(R.id.login_passwordET, password);
        click(R.id.login_loginBtn);
        // Returns once the details page or any dialog exists, or when waitUntil gives up. dialog()
        // is the latest dialog of the test run, so a dialog shown before this click also ends the
        // wait at once.
        waitUntil(() -> fragment(ProfileFragment_user_detail.class) != null || dialog() != null);
    }

    private User stored() {
        // A new User loaded from storage rather than the singleton, so asserts on it show what was
        // persisted and not just what is in memory.
        User user = new User();
        user.loadLoggedInUserDetail(context());
        return user;
    }

    @Test
    public void notLoggedInTheLoginPageRefusesEmptyFieldsWithoutSendingAndAWrongPassword() throws Exception {
        registerOnServer("wrong@veldario.test", "right-pw", "Wu", "Ann", "annie");
        startAndOpenAccount();
        assertNotNull(fragment(ProfileFragment_loginpage.class));
        assertNull(fragment(ProfileFragment_user_detail.class));
        assertEquals(constText("login_title"), text(R.id.login_titleLabel));

        // Only the email is filled, so the empty-field dialog must appear without waiting for the
        // server.
        type(R.id.login_emailET, "wrong@veldario.test");
        click(R.id.login_loginBtn);
        assertEquals(constText("login_empty_field"), dialogMessage());
        AlertDialog first = dialog();
        // An email made only of spaces counts as empty. A second, different dialog with the same
        // message shows that the check ran again rather than the first dialog lingering.
        type(R.id.login_emailET, "  ");
        type(R.id.login_passwordET, "right-pw");
        click(R.id.login_loginBtn);
        assertNotSame(first, dialog());
        assertEquals(constText("login_empty_field"), dialogMessage());
        // a request always goes with the loading overlay
        assertNull(fragment(LoadingFragment.class));

        AlertDialog second = dialog();
        type(R.id.login_emailET, "wrong@veldario.test");
        type(R.id.login_passwordET, "wrong-pw");
        click(R.id.login_loginBtn);
        // The wrong password needs a server reply, so the test waits for a dialog other than the
        // previous one.
        waitUntil(() -> dialog() != second);
        assertEquals(constText("login_fail"), dialogMessage());
        assertNull(fragment(LoadingFragment.class));
        assertNotNull(fragment(ProfileFragment_loginpage.class));
        assertFalse(User.getInstance().isLoggedIn());
        assertEquals(0, stored().logintype);
    }

    @Test
    public void registerFromTheLoginPageLogsTheNewUserInAndATakenEmailIsRefused() throws Exception {
        // The email is registered in advance so that the first submit fails on the server side.
        registerOnServer("taken@veldario.test", "pw", "", "", "");
        startAndOpenAccount();
        click(R.id.login_registerBtn);
        assertNotNull(fragment(ProfileFragment_registerpage.class));
        click(R.id.register_backBtn);
        assertNotNull(fragment(ProfileFragment_loginpage.class));
        assertNull(fragment(ProfileFragment_registerpage.class));
        click(R.id.login_registerBtn);

        type(R.id.register_emailET, "taken@veldario.test");
        type(R.id.register_passwordET, "secret");
        type(R.id.register_lastNameET, "Chen");
        type(R.id.register_firstNameET, "Yu");
        type(R.id.register_nicknameET, "yuyu");
        click(R.id.register_submitBtn);
        waitUntil(() -> dialog() != null);
        assertEquals(constText("register_fail"), dialogMessage());
        assertFalse(User.getInstance().isLoggedIn());

        // Only the email changes; the other fields keep the values typed before, so this submit
        // differs from the failed one in the email alone.
        type(R.id.register_emailET, "chen@veldario.test");
        click(R.id.register_submitBtn);
        waitUntil(() -> fragment(ProfileFragment_user_detail.class) != null);
        assertTrue(User.getInstance().isLoggedIn());
        assertEquals("chen@veldario.test", stored().email);
        assertEquals("chen@veldario.test", text(R.id.profile_fragment_user_detail_emailTextView));
        // The name line joins last name, a space and first name.
        assertEquals("Chen Yu", text(R.id.profile_fragment_user_detail_nameTextView));
        assertEquals("yuyu", text(R.id.profile_fragment_user_detail_nicknameTextView));
    }

    @Test
    public void loginFillsAndSavesTheUserAndTheDetailsPageShowsOnReopenAndNextStart() throws Exception {
        int uid = registerOnServer("lin@veldario.test", "pw-lin", "Lin", "Mei", "meimei");
        startAndOpenAccount();
        logIn("lin@veldario.test", "pw-lin");
        assertNotNull(fragment(ProfileFragment_user_detail.class));
        assertNull(fragment(LoadingFragment.class));
        // The same checks run on the singleton and on the stored copy. The login type is 1 after
        // login, and the session token is expected to be 32 characters long.
        for (User user : new User[]{User.getInstance(), stored()}) {
            assertEquals(1, user.logintype);
            assertEquals(uid, user.uid);
            assertEquals(32, user.sessionToken.length());
            assertEquals("lin@veldario.test", user.email);
            assertEquals("Lin", user.lastName);
            assertEquals("Mei", user.firstName);
            assertEquals("meimei", user.nickName);
        }
        assertEquals(User.getInstance().sessionToken, stored().sessionToken);
        assertEquals("lin@veldario.test", text(R.id.profile_fragment_user_detail_emailTextView));
        assertEquals("Lin Mei", text(R.id.profile_fragment_user_detail_nameTextView));
        assertEquals("meimei", text(R.id.profile_fragment_user_detail_nicknameTextView));

        // Closing removes the whole profile overlay. Reopening goes straight to the details page
        // because the user is still logged in.
        click(R.id.profile_fragment_user_detail_closeBtn);
        assertNull(fragment(ProfileFragment_base.class));
        openTool(R.id.tool_AccountBtn);
        assertNotNull(fragment(ProfileFragment_user_detail.class));
        assertNull(fragment(ProfileFragment_loginpage.class));

        // Clearing the singletons and starting a new activity acts as a new app start, so the
        // details page can only come from the saved user.
        freshAppState();
        start();
        openTool(R.id.tool_AccountBtn);
        assertNotNull(fragment(ProfileFragment_user_detail.class));
        assertEquals("Lin Mei", text(R.id.profile_fragment_user_detail_nameTextView));
    }

    @Test
    public void logoutClearsTheStoredUserShowsTheLoginPageAndCloseReturnsToTheMainScreen() throws Exception {
        registerOnServer("out@veldario.test", "pw-out", "Ho", "Ken", "k");
        startAndOpenAccount();
        logIn("out@veldario.test", "pw-out");
        // The main tool button stays disabled while the account overlay is open.
        assertFalse(activity.findViewById(R.id.main_toolBtn).isEnabled());

        click(R.id.profile_fragment_user_detail_logoutBtn);
        assertNotNull(fragment(ProfileFragment_loginpage.class));
        assertNull(fragment(ProfileFragment_user_detail.class));
        assertFalse(User.getInstance().isLoggedIn());
        User cleared = stored();
        assertEquals(0, cleared.logintype);
        assertEquals("", cleared.email);
        assertEquals("", cleared.sessionToken);

        click(R.id.login_closeBtn);
        assertNull(fragment(ProfileFragment_base.class));
        assertTrue(activity.findViewById(R.id.main_toolBtn).isEnabled());
        // After recreation the closed overlay must not come back. The account page then opens on
        // the login page because nothing is stored.
        recreate();
        assertNull(fragment(ProfileFragment_loginpage.class));
        openTool(R.id.tool_AccountBtn);
        assertNotNull(fragment(ProfileFragment_loginpage.class));
    }
}
