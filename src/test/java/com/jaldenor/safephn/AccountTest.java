/*
 * Drives the app's account screens under Robolectric against an account server the tests control.
 * Tests seed accounts, type into fields and click views. They then check the dialog message, the
 * SMS outbox, the password the server holds, its access log and the phone number the app saved.
 * The static helpers read and press the latest dialog and drain the screens the app asked to open.
 * Each click or press runs idle, so queued work and its callbacks finish before any assertion. The
 * carrier helpers sign the package, enter through a deep link and play the page's redirect, which
 * leads to auto login.
 */
package com.jaldenor.safephn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldenor.safephn.frontedview.file_activities.ActivityCurrentPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityNewPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPhoneG;
import com.jaldenor.safephn.frontedview.file_activities.ActivityRegister;
import com.jaldenor.safephn.frontedview.file_activities.ActivitySplash;
import com.jaldenor.safephn.frontedview.file_activities.ActivityVerification;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;
import com.jaldenor.safephn.stubs.AccountServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot PIN, sign up, sign in and auto login against the account stand-in, and what the callers show when it can't be reached. */
public class AccountTest extends HostTest {

    // ---- helpers shared with RemoteAccessTest and PremiumTest ----

    /** The message of the dialog on screen (android.app and androidx dialogs alike), or null. */
    static String shown() {
        // getLatestDialog returns the most recently created dialog, which may already be
        // dismissed; hence the isShowing check.
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog that has no android.R.id.message view makes this throw instead of
        // returning null.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (android.R.id.button1/2/3) of the dialog on screen. */
    static void press(int button) {
        // Expects a dialog to exist. With none, getLatestDialog gives null and this line throws.
        // idle then runs what the button's listener queued.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Only sets the text. Nothing queued runs until the next click or press calls idle.
     */
    static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    static void click(Activity a, int view) {
        // performClick runs the listener at once, and idle then runs the work it left queued, so
        // assertions see the outcome.
        a.findViewById(view).performClick();
        idle();
    }

    /** The first screen of the given class the app asked for since the last look, or null. */
    static Intent opened(HostTest t, Class<?> screen) {
        // Takes screens from nextScreen until one matches. Non-matching intents taken on the way
        // are gone, so a later call will not see them.
        for (Intent i; (i = t.nextScreen()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    /** The host's part: an installed app is signed (Robolectric's own package carries no signatures). */
    static void signed(HostTest t) {
        // Writes a signature into the package info Robolectric's package manager keeps for this
        // app, so signature checks in the app find one.
        shadowOf(t.app.getPackageManager()).getInternalMutablePackageInfo(t.app.getPackageName()).signatures =
                new Signature[] {new Signature("5afe")};
    }

    /** A user comes in by the carrier's deep link (the launcher activity stores it). */
    static void carrierDeepLink(HostTest t) {
        // Signs first, so whatever the launcher activity checks while starting already sees a
        // signed package.
        signed(t);
        // The launcher activity stores the three query parameters; the carrier tests call this
        // before carrierPage.
        t.start(ActivitySplash.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("applocker://guard?guardName=carrier&guardDomain=cdn.example/guard/subscribe&guardRemote=api.example")));
    }

    /** The carrier page (ActivityPhoneG) opened by the given intent; gives its WebView. */
    static WebView carrierPage(HostTest t, Intent intent) {
        // Callers pass a null intent. webview_guard is the WebView whose client pageSentTo drives.
        return t.start(ActivityPhoneG.class, intent).findViewById(R.id.webview_guard);
    }

    /** Plays the WebView's part: the page is sent on to url, which goes to the page's WebViewClient. */
    static void pageSentTo(WebView web, String url) {
        // Calls the page's client directly, and no page loads. idle then finishes what the client
        // queued.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    // ---- forgot PIN ----

    private ActivityNewPassword pinScreen(String phone) {
        // Stores PIN 4321 under "locker"; the forgot-PIN test expects it in the SMS text.
        SharedData.setStringPrefs("locker", app, "4321");
        GlobleMethods.savePhoneNumber(app, phone);
        // The extra names the protected package, here the app's own.
        return start(ActivityNewPassword.class, new Intent(app, ActivityNewPassword.class)
                .putExtra("protectedpackagename", app.getPackageName()));
    }

    @Test
    public void forgotPinIsSentToTheSignedInNumber() {
        server.addAccount("5550000601", "pw601");
        click(pinScreen("5550000601"), R.id.text_forgetpassword);
        // Outbox entries read "to <number>: <text>", the form every outbox check in this class
        // matches.
        assertTrue(server.outbox().contains("to 5550000601: Your PIN is 4321"));
        assertEquals("Your PIN was sent by SMS to 5550000601.", shown());
    }

    @Test
    public void forgotPinOfflineSendsNothing() {
        server.addAccount("5550000602", "pw602");
        // A null active network makes the app report no internet. The outbox check below shows
        // that no SMS went to that number.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(pinScreen("5550000602"), R.id.text_forgetpassword);
        assertEquals(app.getString(R.string.no_internet_connection), shown());
        assertTrue(server.outbox().stream().noneMatch(m -> m.startsWith("to 5550000602")));
    }

    // ---- sign up ----

    /** The sign-up tab filled in and sent: the verification screen it opens. */
    private ActivityVerification signUp(String phone, String password) {
        // A null intent opens the sign-up tab; signIn instead passes tab_type "0".
        ActivityRegister register = start(ActivityRegister.class, null);
        type(register, R.id.edittext_phone_numbr, phone);
        type(register, R.id.edittext_password_signup, password);
        type(register, R.id.edittext_confirm_password_signup, password);
        click(register, R.id.button_signup);
        // Starts verification with the exact intent the register screen asked for, so the extras
        // arrive as the app set them.
        return start(ActivityVerification.class, opened(this, ActivityVerification.class));
    }

    @Test
    public void signUpVerifiesTheNumberAndSavesIt() {
        // The number is typed with "+", spaces and a dash, yet the server knows it as 5550000614,
        // so the app sends only the digits.
        ActivityVerification verification = signUp("+555 000-0614", "pw614");
        // The code is generated by the server, so the test reads it back instead of predicting it.
        String code = server.codeSentTo("5550000614");
        assertTrue(server.outbox().contains("to 5550000614: Your verification code is " + code));
        type(verification, R.id.edittext_code_view, code);
        click(verification, R.id.button_verify_view);
        assertEquals(app.getString(R.string.successfull_login), shown());
        // button3 is the neutral button. Pressing it closes the success dialog, after which the
        // screen finishes (checked by isFinishing below).
        press(android.R.id.button3);
        assertTrue(server.isVerified("5550000614"));
        assertEquals("pw614", server.passwordOf("5550000614"));
        assertEquals("5550000614", GlobleMethods.getPhoneNumber(app));
        assertTrue(verification.isFinishing());
    }

    @Test
    public void signUpShowsFieldErrorsTheServersRefusalAndAWrongCode() {
        ActivityRegister register = start(ActivityRegister.class, null);
        // Five digits fail the phone check. The error is set on the field itself, not shown in a
        // dialog.
        type(register, R.id.edittext_phone_numbr, "55512");
        click(register, R.id.button_signup);
        assertEquals(app.getString(R.string.phone_number_invalid),
                ((EditText) register.findViewById(R.id.edittext_phone_numbr)).getError().toString());

        type(register, R.id.edittext_phone_numbr, "5550000615");
        type(register, R.id.edittext_password_signup, "pw615");
        // "pw651" swaps two digits of "pw615", so the mismatch shows as a toast.
        type(register, R.id.edittext_confirm_password_signup, "pw651");
        click(register, R.id.button_signup);
        assertEquals(app.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());

        server.addAccount("5550000616", "pw616");
        type(register, R.id.edittext_phone_numbr, "5550000616");
        // The password field still holds "pw615" from the step before. Matching the confirmation
        // to it leaves the registered number as the only cause of refusal.
        type(register, R.id.edittext_confirm_password_signup, "pw615");
        click(register, R.id.button_signup);
        assertEquals("This phone number is already registered. Please sign in.", shown());
        assertNull(opened(this, ActivityVerification.class));

        // Opens verification directly with viewType "1" for 5550000615, a number the server holds
        // no password for.
        ActivityVerification verification = start(ActivityVerification.class, new Intent(app, ActivityVerification.class)
                .putExtra("viewType", "1").putExtra("phonenumber", "5550000615"));
        type(verification, R.id.edittext_code_view, "x");
        click(verification, R.id.button_verify_view);
        assertEquals("The verification code is wrong.", shown());
        assertNull(server.passwordOf("5550000615"));
    }

    /** The password goes whole in the request body: no URL the server logs carries it. */
    @Test
    public void signUpKeepsThePasswordOutOfTheUrls() {
        // The password holds "&", "+", a space and "#", which would split or change a form-encoded
        // query. passwordOf shows it arrived unchanged.
        ActivityVerification verification = signUp("5550000617", "p&w +#617");
        type(verification, R.id.edittext_code_view, server.codeSentTo("5550000617"));
        click(verification, R.id.button_verify_view);
        assertEquals("p&w +#617", server.passwordOf("5550000617"));
        assertTrue(server.accessLog().stream().noneMatch(url -> url.contains("password")));
    }

    // ---- sign in, forgot account password ----

    private ActivityRegister signIn(String phone, String password) {
        // Sets package signatures before starting, as the carrier helpers do.
        signed(this);
        // tab_type "0" opens the screen on its sign-in tab.
        ActivityRegister register = start(ActivityRegister.class, new Intent(app, ActivityRegister.class).putExtra("tab_type", "0"));
        type(register, R.id.edittext_phonenumber_signin_view, phone);
        type(register, R.id.edittext_password, password);
        click(register, R.id.buttonview_signin);
        return register;
    }

    @Test
    public void signInOpensMain() {
        server.addAccount("5550000621", "pw621");
        signIn("5550000621", "pw621");
        assertEquals(app.getString(R.string.successfull_login), shown());
        press(android.R.id.button3);
        assertEquals("5550000621", GlobleMethods.getPhoneNumber(app));
        assertTrue(opened(this, ActivityMain.class) != null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndForgotSendsThePassword() {
        server.addAccount("5550000622", "pw622");
        ActivityRegister register = signIn("5550000622", "pw000");
        assertEquals("The password is wrong.", shown());
        // After a refused sign-in no number is saved, and the getter reads "" rather than null.
        assertEquals("", GlobleMethods.getPhoneNumber(app));

        // The number is set in the sign-in field before the forgot link is clicked. The SMS then
        // goes to 5550000622 with the stored password pw622.
        type(register, R.id.edittext_phonenumber_signin_view, "5550000622");
        click(register, R.id.textview_forgot_password);
        assertEquals("Your password was sent by SMS to 5550000622.", shown());
        assertTrue(server.outbox().contains("to 5550000622: Your password is pw622"));
    }

    @Test
    public void signInSendsThePasswordWholeAndOutOfTheUrl() {
        server.addAccount("5550000623", "p&w +#623");
        signIn("5550000623", "p&w +#623");
        assertEquals(app.getString(R.string.successfull_login), shown());
        assertTrue(server.accessLog().stream().noneMatch(url -> url.contains("password")));
    }

    // ---- auto login (premium through the carrier) ----

    @Test
    public void unpaidSignedOutUserIsNotLoggedIn() {
        // Number, password and setUserSignedOur true are saved only on the device; the server has
        // no account. Opening main must create none and show no dialog.
        GlobleMethods.savePhoneNumber(app, "5550000631");
        GlobleMethods.savePassword(app, "pw631");
        GlobleMethods.setUserSignedOur(app, true);
        start(ActivityMain.class, null);
        assertNull(server.passwordOf("5550000631"));
        assertNull(shown());
    }

    /**
     * Test code alone: the carrier page takes the payment and sends the page to its SUCCESS welcome with the
     * subscriber's number and password (the stand-in's page answers FAILED). The app's own ActivityPhoneG stores them.
     */
    @Test
    public void carrierSubscriberIsLoggedInAndOfferedAPasswordChange() {
        carrierDeepLink(this);
        // Feeds the SUCCESS URL with MSISDN and password to the page's client, as if the page had
        // redirected there.
        pageSentTo(carrierPage(this, null), "https://cdn.example/guard/Welcome.html?result=SUCCESS&MSISDN=5550000632&password=pw632");
        // ActivityPhoneG asks for main. Starting main with that intent runs the auto login, after
        // which the server holds pw632 for the number.
        start(ActivityMain.class, opened(this, ActivityMain.class));
        assertEquals("pw632", server.passwordOf("5550000632"));
        assertTrue(shown().contains("5550000632"));
        // button1, the positive button, accepts the password-change offer and asks for
        // ActivityCurrentPassword.
        press(android.R.id.button1);
        assertTrue(opened(this, ActivityCurrentPassword.class) != null);
    }

    @Test
    public void autoLoginSendsNumberAndPasswordWholeAndThePasswordOutOfTheUrl() {
        carrierDeepLink(this);
        // %2B decodes to "+" and %26 to "&", so the server must get "+5550000633" and "p&w+633".
        // The "+" inside the password stays a plus and does not become a space.
        pageSentTo(carrierPage(this, null), "https://cdn.example/guard/Welcome.html?result=SUCCESS&MSISDN=%2B5550000633&password=p%26w%2B633");
        start(ActivityMain.class, opened(this, ActivityMain.class));
        assertEquals("p&w+633", server.passwordOf("+5550000633"));
        assertTrue(server.accessLog().stream().noneMatch(url -> url.contains("password")));
    }

    /** The user leaves main while the auto login runs: no dialog on the gone screen; the next one logs in. */
    @Test
    public void autoLoginOfAScreenLeftMeanwhileShowsNothingThereAndRunsAgainOnReturn() {
        carrierDeepLink(this);
        pageSentTo(carrierPage(this, null), "https://cdn.example/guard/Welcome.html?result=SUCCESS&MSISDN=5550000634&password=pw634");
        Intent main = opened(this, ActivityMain.class);
        // Takes a main screen through its whole lifecycle to destroyed before idle, so the
        // auto-login answer comes back for a screen that is gone.
        Robolectric.buildActivity(ActivityMain.class, main).create().start().resume().pause().stop().destroy();
        idle();
        // String.valueOf turns a null message into "null", so this holds whether or not any dialog
        // is showing.
        assertFalse(String.valueOf(shown()).contains("5550000634"));
        start(ActivityMain.class, main);
        assertTrue(shown().contains("5550000634"));
    }

    // ---- JSONParser's failure path: no answer from the server ----

    @Test
    public void aServerThatIsDownGetsEachCallersMessage() {
        // With the server stopped, each request fails and JSONParser returns null. Each caller
        // then shows its own message.
        AccountServer.stop();
        click(pinScreen("5550000641"), R.id.text_forgetpassword);
        assertEquals(app.getString(R.string.problem_try_later), shown());
        // Sign-in reports the same failure with a different message from the forgot-PIN screen.
        signIn("5550000641", "pw641");
        assertEquals(app.getString(R.string.something_went_wrong_please_try_later), shown());
    }
}
