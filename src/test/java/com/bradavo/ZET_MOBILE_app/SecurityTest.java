/*
 * Drives the app's PIN, lock-screen, forgotten-PIN and fingerprint screens with a subscriber
 * signed in before every test, then checks which screen each action starts and what is left in the
 * UserSecurity row with ID 1. Each test seeds that row with store, opens a screen for CTN, fills
 * EditTexts by id and clicks the screen's button. It then reads the row back with stored and asks
 * nextScreen which activity was started. The tests above the rules marker walk the accepted paths;
 * the ones below check refused input, the lock screen's attempt counting and the fixed order of
 * device checks before fingerprint login.
 */
package com.bradavo.ZET_MOBILE_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

/** Settings, PIN set / change / remove, lock screen, forgotten PIN, fingerprint. */
public class SecurityTest extends AppTestBase {

    /**
     * Subscriber number used to sign in and passed as subs_key to every opened screen; the lock
     * and fingerprint tests expect this same value back in the subs_key extra of the menu intent.
     */
    private static final String CTN = "917000001";

    @Before
    public void signedIn() throws Exception {
        // Runs before each test, so every screen opens for a signed-in subscriber; the PIN,
        // question and fingerprint columns are then set per test through store.
        signIn(CTN);
    }

    @Test
    public void settingsShowStateAndOpenPinScreens() {
        // With no PinCode stored, the PIN switch starts off and Change PIN only shows a toast and
        // starts nothing, while tapping the switch leads to PinSetConfig.
        setting_activity settings = open(setting_activity.class, CTN);
        Switch pin = settings.findViewById(R.id.switchPinCode);
        assertFalse(pin.isChecked());
        settings.findViewById(R.id.ChangePin).performClick();
        assertEquals("Пароль еще не был установлен!", toast());
        assertNull(nextScreen(settings));
        pin.performClick();
        assertEquals(PinSetConfig.class.getName(), nextScreen(settings));

        // Once a PIN and the fingerprint flag "1" are stored, a newly opened settings screen shows
        // both switches on. The same taps then route to changePin, deletePin and
        // beforeDeleteFingerePrint.
        store("PinCode", "0420");
        store("FingerPrint", "1");
        settings = open(setting_activity.class, CTN);
        pin = settings.findViewById(R.id.switchPinCode);
        Switch finger = settings.findViewById(R.id.switchFingerprint);
        assertTrue(pin.isChecked());
        assertTrue(finger.isChecked());
        settings.findViewById(R.id.ChangePin).performClick();
        assertEquals(changePin.class.getName(), nextScreen(settings));
        pin.performClick();
        assertEquals(deletePin.class.getName(), nextScreen(settings));
        finger.performClick();
        assertEquals(beforeDeleteFingerePrint.class.getName(), nextScreen(settings));
    }

    @Test
    public void pinSetTwiceThenSecretQuestion() {
        // First PIN setup: two matching entries are saved as PinCode, and with no secret question
        // stored yet the flow continues to forget_password_set.
        PinSetConfig set = open(PinSetConfig.class, CTN);
        enter(set, R.id.pin1, "0420");
        enter(set, R.id.pin2, "0420");
        set.findViewById(R.id.PinCode).performClick();
        assertEquals("0420", stored("PinCode"));
        assertEquals(forget_password_set.class.getName(), nextScreen(set));

        // Spinner position 1 is the question saved verbatim as Question; position 0 is the
        // unselected state that questionAnswerAndSmsCodeMustMatch shows being refused.
        forget_password_set question = open(forget_password_set.class, CTN);
        ((Spinner) question.findViewById(R.id.spinnerQuestion)).setSelection(1);
        enter(question, R.id.answer, "Душанбе");
        question.findViewById(R.id.addForgetPin).performClick();
        assertEquals("Ваш любимый город?", stored("Question"));
        assertEquals("Душанбе", stored("Answer"));
        assertEquals(setting_activity.class.getName(), nextScreen(question));

        // Only PinCode is cleared, so Question and Answer remain and the second setup skips the
        // question screen and goes straight to LockScreen.
        store("PinCode", null);
        set = open(PinSetConfig.class, CTN);
        enter(set, R.id.pin1, "1357");
        enter(set, R.id.pin2, "1357");
        set.findViewById(R.id.PinCode).performClick();
        assertEquals("1357", stored("PinCode"));
        assertEquals(LockScreen.class.getName(), nextScreen(set));
    }

    @Test
    public void changePinStoresNewPin() {
        // changePin needs pinold to equal the stored PIN and the two new entries to agree; the new
        // PIN then replaces the old one and the lock screen opens.
        store("PinCode", "0420");
        changePin change = open(changePin.class, CTN);
        enter(change, R.id.pinold, "0420");
        enter(change, R.id.pin1, "9876");
        enter(change, R.id.pin2, "9876");
        change.findViewById(R.id.ChangePinCode).performClick();
        assertEquals("9876", stored("PinCode"));
        assertEquals(LockScreen.class.getName(), nextScreen(change));
    }

    @Test
    public void deletePinClearsItAndFingerprintLogin() {
        // A single matching entry clears both PinCode and FingerPrint together, consistent with
        // the fingerprint switch refusing to start without a PIN.
        store("PinCode", "0420");
        store("FingerPrint", "1");
        deletePin delete = open(deletePin.class, CTN);
        enter(delete, R.id.pin1, "0420");
        delete.findViewById(R.id.PinCode).performClick();
        assertNull(stored("PinCode"));
        assertNull(stored("FingerPrint"));
        assertEquals(setting_activity.class.getName(), nextScreen(delete));
    }

    @Test
    public void lockScreenPadOpensMenuOrForgottenPin() {
        store("PinCode", "0420");
        LockScreen lock = open(LockScreen.class, CTN);
        // The pad is reached through blurLockView and its keys by view tag: "left" leads to
        // forgetPassword, and typing the stored four digits starts MenuNavigation.
        View pad = lock.findViewById(R.id.blurLockView);
        pad.findViewWithTag("left").performClick();
        assertEquals(forgetPassword.class.getName(), nextScreen(lock));
        type(pad, "0420");
        // The intent is taken directly rather than through nextScreen so its subs_key extra can be
        // checked as well as the class.
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(MenuNavigation.class.getName(), next.getComponent().getClassName());
        assertEquals(CTN, next.getStringExtra("subs_key"));
    }

    @Test
    public void forgottenPinQuestionSmsCodeNewPin() {
        store("PinCode", "0420");
        store("Question", "Ваш любимый фильм?");
        store("Answer", "Титаник");
        // Spinner position 2 is the question stored here, so positions map to fixed question
        // texts; the typed answer must equal the stored Answer.
        forgetPassword forget = open(forgetPassword.class, CTN);
        ((Spinner) forget.findViewById(R.id.spinnerQuestion1)).setSelection(2);
        enter(forget, R.id.answer1, "Титаник");
        forget.findViewById(R.id.addForgetPin1).performClick();
        assertEquals(smsForgetpassword.class.getName(), nextScreen(forget));

        smsForgetpassword sms = open(smsForgetpassword.class, CTN);
        // The SMS screen gets its code asynchronously, so the test waits until the activity's
        // sms_code field is set and then types the code the server records as sent to CTN.
        waitFor(() -> sms.sms_code != null);
        enter(sms, R.id.code, server.sentCode(CTN));
        sms.findViewById(R.id.button).performClick();
        assertEquals(forgetPinSetConfig.class.getName(), nextScreen(sms));

        // forgetPinSetConfig saves the new PIN over the old one without asking for the old one,
        // and ends on the lock screen.
        forgetPinSetConfig newPin = open(forgetPinSetConfig.class, CTN);
        enter(newPin, R.id.pin1, "2468");
        enter(newPin, R.id.pin2, "2468");
        newPin.findViewById(R.id.PinCode).performClick();
        assertEquals("2468", stored("PinCode"));
        assertEquals(LockScreen.class.getName(), nextScreen(newPin));
    }

    @Test
    public void fingerprintLogsInFailsOrFallsBackToLockScreen() {
        store("PinCode", "0420");
        fingerprint scan = open(fingerprint.class, CTN);
        // The shadow FingerprintManager fires the authentication callbacks for the open screen: a
        // failure only changes the FingerScanner text and starts nothing, while a success stores
        // FingerPrint as "1" and opens the menu with CTN.
        ShadowFingerprintManager device = Shadow.extract(app.getSystemService(FingerprintManager.class));
        TextView text = scan.findViewById(R.id.FingerScanner);
        device.authenticationFails();
        assertEquals("Отпечаток не распознан ", text.getText().toString());
        assertNull(nextScreen(scan));
        device.authenticationSucceeds();
        assertEquals("1", stored("FingerPrint"));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(MenuNavigation.class.getName(), next.getComponent().getClassName());
        assertEquals(CTN, next.getStringExtra("subs_key"));

        scan = open(fingerprint.class, CTN);
        // A lockout error delivered straight to a new FingerprintHandler for the screen sends the
        // user back to LockScreen with the same subs_key, so the PIN stays the way in.
        new FingerprintHandler(scan).onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Много попыток");
        next = shadowOf(scan).getNextStartedActivity();
        assertEquals(LockScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(CTN, next.getStringExtra("subs_key"));

        // a success that finds no FingerPrint value to keep opens the settings to set it up
        store("FingerPrint", null);
        store("ID", "2");
        scan = open(fingerprint.class, CTN);
        // The shadow device was taken from the application's service, so the same object drives
        // the newly opened screen too.
        device.authenticationSucceeds();
        assertEquals(setting_activity.class.getName(), nextScreen(scan));
    }

    @Test
    public void fingerprintOffAfterPinCheck() {
        store("PinCode", "0420");
        store("FingerPrint", "1");
        // Turning fingerprint off asks for the PIN first; a match clears only FingerPrint and
        // returns to settings.
        beforeDeleteFingerePrint off = open(beforeDeleteFingerePrint.class, CTN);
        enter(off, R.id.pin1, "0420");
        off.findViewById(R.id.PinCode).performClick();
        assertNull(stored("FingerPrint"));
        assertEquals(setting_activity.class.getName(), nextScreen(off));
    }

    // ---- rules ----

    @Test
    public void pinMustBeFourDigits() {
        // Both setup screens share the pin1, pin2 and PinCode ids, so one loop covers them: three
        // digits, five digits and a letter each give the four-digit error, store nothing and start
        // nothing.
        for (Class<? extends Activity> screen : new Class[]{PinSetConfig.class, forgetPinSetConfig.class}) {
            for (String bad : new String[]{"420", "04201", "04a0"}) {
                Activity set = open(screen, CTN);
                // The same bad value goes into both fields, so the refusal comes from the length
                // and digit rule, not from a mismatch.
                enter(set, R.id.pin1, bad);
                enter(set, R.id.pin2, bad);
                set.findViewById(R.id.PinCode).performClick();
                assertEquals("Ошибка, введите четырехзначный пин-код", toast());
                assertNull(stored("PinCode"));
                assertNull(nextScreen(set));
            }
        }
    }

    @Test
    public void mismatchesAndWrongPinsClearTheirField() {
        // A mismatch clears only the confirming field pin2 and keeps pin1, so just the second
        // entry must be typed again.
        for (Class<? extends Activity> screen : new Class[]{PinSetConfig.class, forgetPinSetConfig.class}) {
            Activity set = open(screen, CTN);
            enter(set, R.id.pin1, "0420");
            enter(set, R.id.pin2, "0421");
            set.findViewById(R.id.PinCode).performClick();
            assertEquals("Ошибка, введите еще раз пароль!", toast());
            assertEquals("0420", text(set, R.id.pin1));
            assertEquals("", text(set, R.id.pin2));
            assertNull(stored("PinCode"));
        }
        store("PinCode", "0420");
        // changePin has separate errors: a disagreeing new pair clears pin2, and after the pair is
        // fixed a wrong old PIN 0000 clears pinold; the stored PIN stays 0420 throughout.
        changePin change = open(changePin.class, CTN);
        enter(change, R.id.pinold, "0420");
        enter(change, R.id.pin1, "1111");
        enter(change, R.id.pin2, "2222");
        change.findViewById(R.id.ChangePinCode).performClick();
        assertEquals("Ошибка, введите еще раз новый пароль!", toast());
        assertEquals("", text(change, R.id.pin2));
        enter(change, R.id.pinold, "0000");
        enter(change, R.id.pin2, "1111");
        change.findViewById(R.id.ChangePinCode).performClick();
        assertEquals("Ошибка, неверно введен старый пароль!", toast());
        assertEquals("", text(change, R.id.pinold));
        assertEquals("0420", stored("PinCode"));

        // deletePin and beforeDeleteFingerePrint refuse a wrong PIN with the same toast and clear
        // pin1 without touching either column. FingerPrint is set to "1" on each pass so both
        // screens start from the same state.
        for (Class<? extends Activity> screen : new Class[]{deletePin.class, beforeDeleteFingerePrint.class}) {
            store("FingerPrint", "1");
            Activity check = open(screen, CTN);
            enter(check, R.id.pin1, "0042");
            check.findViewById(R.id.PinCode).performClick();
            assertEquals("Ошибка, введите еще раз пароль!", toast());
            assertEquals("", text(check, R.id.pin1));
            assertEquals("0420", stored("PinCode"));
            assertEquals("1", stored("FingerPrint"));
            assertNull(nextScreen(check));
        }
    }

    @Test
    public void questionAnswerAndSmsCodeMustMatch() {
        // forget_password_set refuses an answer with no question chosen, and a chosen question
        // with an empty answer, storing nothing either time.
        forget_password_set set = open(forget_password_set.class, CTN);
        enter(set, R.id.answer, "Душанбе");
        set.findViewById(R.id.addForgetPin).performClick();
        assertEquals("Ошибка, заполните необходимые данные.", toast());
        ((Spinner) set.findViewById(R.id.spinnerQuestion)).setSelection(1);
        enter(set, R.id.answer, "");
        set.findViewById(R.id.addForgetPin).performClick();
        assertEquals("Ошибка, заполните необходимые данные.", toast());
        assertNull(stored("Question"));
        assertNull(nextScreen(set));

        store("Question", "Ваш любимый город?");
        store("Answer", "Душанбе");
        forgetPassword forget = open(forgetPassword.class, CTN);
        Spinner question = forget.findViewById(R.id.spinnerQuestion1);
        // Position 2 with the right answer gives the wrong question, and position 1 with another
        // city gives the wrong answer; both give the same retry toast and open nothing.
        for (int q : new int[]{2, 1}) {
            question.setSelection(q);
            enter(forget, R.id.answer1, q == 1 ? "Худжанд" : "Душанбе");
            forget.findViewById(R.id.addForgetPin1).performClick();
            assertEquals("Неверно, повторите еще раз!", toast());
            assertNull(nextScreen(forget));
        }

        smsForgetpassword sms = open(smsForgetpassword.class, CTN);
        waitFor(() -> sms.sms_code != null);
        String sent = server.sentCode(CTN);
        // Three codes are built from the one actually sent: a different code (654321 only when the
        // sent one happens to be 123456), the sent code plus five zeros, and the sent code without
        // its first digit. The first two are refused as wrong and the short one as incomplete.
        String[] codes = {sent.equals("123456") ? "654321" : "123456", sent + "00000", sent.substring(1)};
        String[] toasts = {"Ошибка, неверный код", "Ошибка, неверный код", "Ошибка, введите код"};
        for (int i = 0; i < codes.length; i++) {
            enter(sms, R.id.code, codes[i]);
            sms.findViewById(R.id.button).performClick();
            assertEquals(toasts[i], toast());
            assertNull(nextScreen(sms));
        }
    }

    @Test
    public void wrongPinsAreCountedOnTheLockScreen() {
        // Each of the first three wrong PINs shows a toast, and the third warns of a 20-second
        // wait.
        store("PinCode", "0420");
        LockScreen lock = open(LockScreen.class, CTN);
        View pad = lock.findViewById(R.id.blurLockView);
        String[] toasts = {"Неверный код-пароль!", "Неверный код-пароль!",
                "Вы ввели неверный пароль несколько раз! Повторите попытку через 20 секунд."};
        for (String expected : toasts) {
            type(pad, "1234");
            assertEquals(expected, toast());
        }
        // the fourth wrong PIN makes the screen take no touches for 20 s without holding up the main
        // thread, then starts the count again
        type(pad, "1234");
        // The fourth wrong entry adds no toast, so the count stays at three.
        assertEquals(3, ShadowToast.shownToastCount());
        int untouchable = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Each pair gives the seconds to advance the main looper and the expected
        // FLAG_NOT_TOUCHABLE bit: set straight away and at 19 s, cleared once 20 s have passed in
        // total.
        for (int[] wait : new int[][]{{0, untouchable}, {19, untouchable}, {1, 0}}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(wait[0]));
            assertEquals(wait[1], lock.getWindow().getAttributes().flags & untouchable);
        }
        // After the block the counter has started over, so one more wrong PIN gives the plain
        // wrong-PIN toast and is the fourth toast shown.
        type(pad, "1234");
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("Неверный код-пароль!", toast());
        assertNull(nextScreen(lock));
    }

    @Test
    public void fingerprintNeedsPinThenDeviceChecksInOrder() {
        // Without a PIN, the fingerprint switch shows a toast and redirects to PinSetConfig.
        setting_activity settings = open(setting_activity.class, CTN);
        Switch finger = settings.findViewById(R.id.switchFingerprint);
        finger.performClick();
        assertEquals("Сначала необходимо установить пин-код!", toast());
        assertEquals(PinSetConfig.class.getName(), nextScreen(settings));

        store("PinCode", "0420");
        settings = open(setting_activity.class, CTN);
        finger = settings.findViewById(R.id.switchFingerprint);
        ShadowFingerprintManager device = Shadow.extract(app.getSystemService(FingerprintManager.class));
        device.setIsHardwareDetected(false);
        // The device checks run in a fixed order: hardware, permission, secure keyguard, then
        // enrolled fingerprints. Each round taps the switch, expects the toast for the first check
        // still failing and the switch left off, then fixes only that check so the next round
        // reaches the next one.
        Runnable[] fix = {
                () -> device.setIsHardwareDetected(true),
                () -> shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT),
                () -> shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true),
                () -> device.setDefaultFingerprints(1)};
        String[] toasts = {"Сканер отпечатков пальцев в устройстве не обнаружен",
                "Разрешение на использование сканера отпечатков пальцев не предоставлено",
                "Добавьте метод блокировки в настройках вашего телефона",
                "Вы должны добавить по крайней мере 1 отпечаток, чтобы использовать функцию сканирования отпечатков пальцев"};
        for (int i = 0; i < fix.length; i++) {
            finger.performClick();
            assertEquals(toasts[i], toast());
            assertFalse(finger.isChecked());
            assertNotEquals(fingerprint.class.getName(), nextScreen(settings));
            fix[i].run();
        }
        // With all four checks passing, the switch stays on and the fingerprint screen opens.
        finger.performClick();
        assertTrue(finger.isChecked());
        assertEquals(fingerprint.class.getName(), nextScreen(settings));
    }

    // ---- helpers ----

    private static void enter(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Types digits on the lock screen's pad. */
    private static void type(View pad, String digits) {
        // Each character is matched to a pad key whose tag is that character, so digits must
        // contain only characters that are tags on the pad.
        for (char d : digits.toCharArray()) pad.findViewWithTag(String.valueOf(d)).performClick();
    }

    /**
     * Reads one column of the UserSecurity row with ID 1, with the name concatenated into the SQL,
     * so it must be a real column. moveToFirst is unchecked, so a missing row makes getString
     * throw; null here only means the column holds NULL.
     */
    private String stored(String column) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + column + " FROM UserSecurity WHERE ID=1", null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        db.close();
        return value;
    }
}
