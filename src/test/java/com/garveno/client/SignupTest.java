/*
 * Runs sign-up through SetupActivity as a user would: the profile form and country picker, then
 * verification by received SMS, by typed code, by call-me and resend, by flash call and by
 * loopback data SMS, then reuse of the token backup after a reinstall. setUp starts the server,
 * creates a DCIM folder in external storage, runs install() and keeps the TelephonyManager.
 * Helpers type into and click views by id and pass looper time with later(), settling after each
 * step so server replies land. Dialogs are found through their DialogFragment tags. Incoming SMS
 * and calls are faked with broadcasts built by pdu(), deliver() and ring(). SignupService records
 * the codes, texts and callers it sent for each number, and PhoneAccount, AppSession and
 * VerificationManager are shared singletons whose state persists between steps.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.garveno.client.global.AppSession;
import com.garveno.client.signup.AuthBackupManager;
import com.garveno.client.signup.DataSmsReceiver;
import com.garveno.client.signup.ProfileSetupFragment;
import com.garveno.client.signup.SetupActivity;
import com.garveno.client.signup.SignupTransactions;
import com.garveno.client.signup.VerificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.PhoneAccount;
import app.prefs.AppPrefs;
import server.PhotoService;
import server.SignupService;

/**
 * Sign-up run as a user would, from SetupActivity against the server stand-in; the run plays the phone network
 * (SMS broadcasts, ringing calls) and the phone. The sign-up screens' wall clock is the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garveno.client.signup")
public class SignupTest {

    /** The hidden call of a phone's telephony service that ends a ringing call. */
    public interface Hangup {
        /**
         * Listed among the proxy's interfaces in flashCallIsEndedAndVerifies, so an endCall on the
         * telephony binder reaches the handler, which records the call and answers true.
         */
        boolean endCall();
    }

    /**
     * install() replaces this on every call, so after a reinstall all helpers act on the new
     * screen.
     */
    private SetupActivity activity;
    /**
     * Taken from the application context; its shadow sets the SIM country and the ringing call
     * state.
     */
    private TelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        StartApp.server();
        // A phone's shared storage already holds files; the token backup is kept there.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // Clears the prefs, resets the verification number and builds a fresh SetupActivity, as on
        // first launch.
        install();
        telephony = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void profileEntry() throws Exception {
        // Typing a dial code updates the country button straight away; for example, 49 shows
        // Germany.
        type(R.id.talkray_setup_profile_country_field, "49");
        assertEquals("Germany", text(R.id.talkray_setup_profile_country_button));

        // Opens the region picker, which has its own search field and list.
        click(R.id.talkray_setup_profile_country_button);
        type(R.id.talkray_search_edittext, "Irel");
        // row(1) reads the list's second child on screen, not adapter item 1.
        assertEquals("Ireland", text(row(1), R.id.country_name));
        // A search that starts with + matches by dial code rather than by name.
        type(R.id.talkray_search_edittext, "+44");
        assertEquals("United Kingdom", text(row(1), R.id.country_name));
        // Checks the full adapter size for the +44 search, which bounds what the filter kept.
        assertEquals(2, picker().getAdapter().getCount());
        type(R.id.talkray_search_edittext, "+353");
        // Tapping the Ireland row returns to the form with both the country button and the code
        // field set.
        row(1).performClick();
        StartApp.settle();
        assertEquals("Ireland", text(R.id.talkray_setup_profile_country_button));
        assertEquals("353", text(R.id.talkray_setup_profile_country_field));

        // Five digits are rejected before anything reaches the server, so the invalid-number
        // dialog appears.
        type(R.id.talkray_setup_profile_phone_field, "12345");
        type(R.id.talkray_setup_profile_displayname_field, "Aoife");
        click(R.id.talkray_setup_profile_done_button);
        assertEquals(activity.getString(R.string.talkrayalert_setupprofile_invalidphonenumber),
                message("invalid_profile_fields_fragtag"));
        // Dismissed so the form can be submitted again.
        dialog("invalid_profile_fields_fragtag").dismiss();

        // Ireland is a country the server sends no codes to.
        SignupService.refuse("ie");
        // The number as typed, with its leading 0, is stored without it: "0851234567" becomes
        // "851234567", shown grouped as "085 123 4567", with country "ie".
        type(R.id.talkray_setup_profile_phone_field, "0851234567");
        click(R.id.talkray_setup_profile_done_button);
        assertEquals("ie", PhoneAccount.INSTANCE.getCountryCode());
        assertEquals("851234567", PhoneAccount.INSTANCE.getPhoneNumber());
        assertEquals("085 123 4567", PhoneAccount.INSTANCE.getDisplayPhoneNumber());
        assertEquals("Aoife", PhoneAccount.INSTANCE.getDisplayName());
        // The awaiting-verification screen still opens, and the unsupported-country dialog appears
        // on top of it.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AwaitingVerificationFrag").isVisible());
        assertEquals(activity.getString(R.string.talkrayalert_awaitingverification_country_unsupported_detail),
                message("unsupported_country_fragtag"));
    }

    @Test
    public void smsCodeIsReadByItselfThenTheLauncherOpens() throws Exception {
        // Like every signUp call, this submits the form with the name "Sam" and waits four
        // seconds.
        signUp("44", "07400123456");
        assertTrue(visible(R.id.waiting_code_container));
        // The message repeats the number as typed, formatted in the country's grouping.
        assertEquals("Enter the code that we sent to 07400 123456", text(R.id.talkray_setup_verification_message_text));

        // SignupService keys its records by the full international number, so the national
        // 07400123456 is looked up as +447400123456.
        String code = SignupService.lastCodeFor("+447400123456");
        // The SMS arrives from an unrelated sender number, so the code is taken from the text and
        // not matched by who sent it.
        deliver("android.provider.Telephony.SMS_RECEIVED", null,
                pdu("+447781000000", SignupService.lastSmsFor("+447400123456"), false));
        // The received code is filled into the field without any typing.
        assertEquals(code, text(R.id.talkray_setup_verification_code_field));
        // The success view appears only after two more seconds of looper time.
        later(2);
        assertTrue(visible(R.id.success_container));
        assertTrue(AppPrefs.isPhoneNumberVerified());
        String token = AppSession.INSTANCE.getAuthToken();
        // In these tests the user id the app stores equals its auth token.
        assertEquals(token, AppSession.INSTANCE.getUserId());
        assertTrue(PhotoService.user(token) != null);
        // The backup written to external storage is keyed by the globalized number and must give
        // back the same token.
        assertEquals(token, AuthBackupManager.INSTANCE.readAuthToken(PhoneAccount.INSTANCE.getGlobalizedNumber()));

        // Four more seconds on the success screen lead to the launcher starting and the setup
        // screen finishing.
        later(4);
        assertTrue(activity.isFinishing());
        assertEquals(GarvenoMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The launcher registers the push token, with the name typed on the form.
        Robolectric.buildActivity(GarvenoMainActivity.class).create();
        StartApp.settle();
        // The push registration carries the display name from the form, so the server's user
        // record now shows "Sam".
        assertEquals("Sam", PhotoService.user(token).displayName);
    }

    @Test
    public void typedCodeThenTheBackupServesAReinstall() throws Exception {
        signUp("44", "07400123457");
        // Submitting an empty code field neither verifies nor fails; the state stays WaitingCode.
        click(R.id.talkray_setup_verification_submit_button);
        assertEquals(VerificationManager.VerificationState.WaitingCode, VerificationManager.INSTANCE.getState());

        String code = SignupService.lastCodeFor("+447400123457");
        // Picks a six-digit code sure to differ from the real one: 654321 when the real code is
        // 123456, otherwise 123456.
        type(R.id.talkray_setup_verification_code_field, code.equals("123456") ? "654321" : "123456");
        click(R.id.talkray_setup_verification_submit_button);
        // A wrong code is reported as an error on the field itself, not in a dialog.
        assertEquals(activity.getString(R.string.invalid_verification_code),
                ((TextView) activity.findViewById(R.id.talkray_setup_verification_code_field)).getError().toString());

        type(R.id.talkray_setup_verification_code_field, code);
        click(R.id.talkray_setup_verification_submit_button);
        later(2);
        assertTrue(visible(R.id.success_container));
        String token = AppSession.INSTANCE.getAuthToken();

        // The reinstall clears the prefs but keeps the backup file in external storage.
        install();
        signUp("44", "07400123457");
        assertTrue(visible(R.id.success_container));
        // No code is recorded for the number, and verification still succeeds with the old token,
        // so the backup was used.
        assertNull(SignupService.lastCodeFor("+447400123457"));
        assertEquals(token, AppSession.INSTANCE.getAuthToken());
        assertTrue(AppPrefs.isPhoneNumberVerified());
    }

    @Test
    public void callMeResendAndAFailureBackToTheForm() throws Exception {
        signUp("44", "07400123458");
        // The call-me button is not shown right after the code is sent.
        assertFalse(visible(R.id.talkray_setup_verification_call_button));
        // After 31 seconds of looper time the call button is shown and can be clicked.
        later(31);
        String smsCode = SignupService.lastCodeFor("+447400123458");
        click(R.id.talkray_setup_verification_call_button);
        assertEquals(activity.getString(R.string.now_calling), message("auth_resend_phone_fragtag"));
        // The call brings a new code, so the code sent by SMS is no longer the latest.
        assertFalse(smsCode.equals(SignupService.lastCodeFor("+447400123458")));

        // Each of the three resends shows the texting dialog and brings a new code; the dialog is
        // dismissed so the next lookup by the same tag finds the new one.
        for (int i = 0; i < 3; i++) {
            String before = SignupService.lastCodeFor("+447400123458");
            click(R.id.talkray_setup_verification_resend_button);
            assertEquals(activity.getString(R.string.now_texting), message("auth_resend_sms_fragtag"));
            assertFalse(before.equals(SignupService.lastCodeFor("+447400123458")));
            dialog("auth_resend_sms_fragtag").dismiss();
        }
        // The transaction's retries are spent: the run fails.
        click(R.id.talkray_setup_verification_resend_button);
        // With one call and three resends done, a fourth resend fails with the connection-failure
        // dialog.
        assertEquals(activity.getString(R.string.connection_failure), message("verification_error_fragtag"));
        // Its positive button takes the user back to the profile form.
        dialog("verification_error_fragtag").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ProfileFrag") instanceof ProfileSetupFragment);
        assertTrue(visible(R.id.talkray_setup_profile_done_button));
    }

    @Test
    public void flashCallIsEndedAndVerifies() throws Exception {
        // Collects the name of every method called on the telephony proxy except asBinder.
        final List<String> ended = new ArrayList<>();
        // Registers the proxy as the telephony binder service, so the app reaches this handler
        // when it asks the telephony service to hang up.
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, (IInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ITelephony.class, Hangup.class}, (proxy, method, args) -> {
                    // asBinder returns a local Binder with the proxy attached under the ITelephony
                    // descriptor, so converting the binder back gives the proxy itself.
                    if (method.getName().equals("asBinder")) {
                        Binder binder = new Binder();
                        binder.attachInterface((IInterface) proxy, ITelephony.class.getName());
                        return binder;
                    }
                    ended.add(method.getName());
                    // endCall answers true, and every other method answers null.
                    return method.getName().equals("endCall") ? true : null;
                }));
        // SignupService verifies French numbers by flash call instead of by SMS.
        SignupService.flashCall("fr");
        signUp("33", "0612345678");
        assertTrue(visible(R.id.flash_call_waiting_code_container));
        later(31);
        // The retry button, usable after 31 seconds, shows the flash-call description in a dialog
        // tagged auth_resend_sms_fragtag.
        click(R.id.flash_call_waiting_retry_button);
        assertEquals(activity.getString(R.string.verify_flash_call_desc), message("auth_resend_sms_fragtag"));
        dialog("auth_resend_sms_fragtag").dismiss();

        ring("+33145678900");
        // A call from a number other than the one the server called from is neither ended nor
        // taken as verification.
        assertTrue(ended.isEmpty());
        assertEquals(VerificationManager.VerificationState.WaitingFlashCall, VerificationManager.INSTANCE.getState());
        ring(SignupService.lastCallerFor("+33612345678"));
        // The matching caller is hung up exactly once, so the list holds a single endCall.
        assertEquals("[endCall]", ended.toString());
        later(2);
        assertTrue(visible(R.id.success_container));
        assertTrue(AppPrefs.isPhoneNumberVerified());
    }

    @Test
    public void loopbackSmsVerifies() throws Exception {
        // The SIM country de sets up the loopback path, in which the app sends a data SMS to its
        // own number.
        shadowOf(telephony).setSimCountryIso("de");
        signUp("49", "015112345678");
        ShadowSmsManager.DataMessageParams sent = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        assertEquals("+4915112345678", sent.getDestinationAddress());
        // The app sends the message to its own international number on port 6754.
        assertEquals(6754, sent.getDestinationPort());

        // The sent bytes are fed back as an incoming data SMS on the same port.
        deliver("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:6754"),
                pdu(sent.getDestinationAddress(), new String(sent.getData(), StandardCharsets.UTF_8), true));
        later(2);
        assertTrue(visible(R.id.success_container));
        // SignupService recorded no code for the number, so verification came from the loopback
        // message alone.
        assertNull(SignupService.lastCodeFor("+4915112345678"));
        assertTrue(AppPrefs.isPhoneNumberVerified());

        // The code may come after the brand word.
        List<String> codes = new ArrayList<>();
        // Calls the receiver directly with a callback that collects codes, skipping the broadcast
        // system.
        new DataSmsReceiver((code, from) -> codes.add(code)).onReceive(activity, new Intent("android.intent.action.DATA_SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("+4915112345678", "Garveno code: 7KQ2M", true)}));
        // From "Garveno code: 7KQ2M" the receiver takes the token 7KQ2M.
        assertTrue(codes.contains("7KQ2M"));
    }

    /**
     * A new install: its prefs are empty, and in its new process the manager holds no number and SignupTransactions
     * reads these prefs (statics outlive a test here); SetupActivity starts.
     */
    private void install() throws Exception {
        // commit() writes the cleared prefs at once, so nothing left over from an earlier sign-up
        // survives into the new activity.
        AppPrefs.getPrefs().edit().clear().commit();
        VerificationManager.INSTANCE.setPhoneNumber(null, null);
        // prefs is a static field of SignupTransactions; reflection points it at the current prefs
        // object, and the null target is used because the field is static.
        Field prefs = SignupTransactions.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, AppPrefs.getPrefs());
        activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    /** Types a number and a name, presses Done and waits for the verification screen. */
    private void signUp(String dialCode, String number) throws Exception {
        type(R.id.talkray_setup_profile_country_field, dialCode);
        type(R.id.talkray_setup_profile_phone_field, number);
        type(R.id.talkray_setup_profile_displayname_field, "Sam");
        click(R.id.talkray_setup_profile_done_button);
        // Four seconds let the verification screen replace the form.
        later(4);
    }

    /**
     * setText triggers the field's text watchers right away, so no settling is needed here.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) throws Exception {
        // performClick followed by settle means any server reply and its callback have run before
        // the next assertion.
        activity.findViewById(id).performClick();
        StartApp.settle();
    }

    /** Lets the given seconds pass on the main looper. */
    private void later(int seconds) throws Exception {
        // idleFor moves the looper clock forward and runs the delayed posts that come due, then
        // settle lets any calls they start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        StartApp.settle();
    }

    private String text(int id) {
        return text(activity.findViewById(id), id);
    }

    /**
     * Looks the id up inside the given view, so picker rows can be read as well as activity views.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        // isShown is true only when the view and all its ancestors are visible, so a view inside a
        // hidden container counts as not visible.
        return activity.findViewById(id).isShown();
    }

    private ListView picker() {
        return (ListView) activity.findViewById(R.id.talkray_region_picker_list);
    }

    private View row(int position) throws Exception {
        // Settles first so the list has laid out its filtered rows; getChildAt counts visible
        // children, not adapter positions.
        StartApp.settle();
        return picker().getChildAt(position);
    }

    private AlertDialog dialog(String tag) {
        // A tag with no fragment throws a NullPointerException here.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private String message(String tag) {
        return ((TextView) dialog(tag).findViewById(android.R.id.message)).getText().toString();
    }

    private void ring(String number) throws Exception {
        // Sets the shadow's call state and then sends the phone-state broadcast with the ringing
        // state and number, as the system does when a call comes in.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        StartApp.settle();
    }

    private void deliver(String action, Uri data, byte[] pdu) throws Exception {
        // pdus holds a single PDU; format "3gpp" makes the receiver parse it as a GSM message.
        activity.sendBroadcast(new Intent(action, data).putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        StartApp.settle();
    }

    /** An SMS-DELIVER PDU from an international number: UCS-2 text, or 8-bit data to port 6754. */
    private static byte[] pdu(String from, String text, boolean data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // from must begin with +, which is dropped. An odd digit count gets an F pad:
        // "+4915112345678" has 13 digits, giving "4915112345678F".
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        out.write(0);
        // 0x44 sets the user-data-header bit on top of 0x04, used only for the data variant.
        out.write(data ? 0x44 : 0x04);
        // The address length counts digits, not bytes: 13 for the German number above.
        out.write(from.length() - 1);
        out.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            // Digits are stored in pairs with each pair swapped: "49" becomes the byte 0x94, and a
            // trailing "8F" becomes 0xF8.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        // 0x04 marks 8-bit data and 0x08 marks UCS-2, matching the charset chosen for the body
        // below.
        out.write(data ? 0x04 : 0x08);
        // Seven zero bytes fill the service-centre timestamp.
        out.write(new byte[7], 0, 7);
        byte[] header = data ? new byte[] {6, 5, 4, 0x1a, 0x62, 0, 0} : new byte[0];
        byte[] body = text.getBytes(data ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16BE);
        // The user data length counts bytes of the header and body together; for UCS-2, each
        // character takes two bytes.
        out.write(header.length + body.length);
        out.write(header, 0, header.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
