/*
 * Exercises the traffic screen Obmen_trafika and the balance_salom home-screen widget against the
 * inherited OperatorServer, comparing shown labels, prices and balances with what the server
 * holds. Each test signs a subscriber in, then reaches the screen through the MenuNavigation menu
 * or creates the widget with Robolectric's ShadowAppWidgetManager. It then edits fields or server
 * state and waits with waitFor for the asynchronous answers. The helpers find a view by id, act on
 * it, idle or wait, and read text back. sendAndConfirm must run before okRestarts, because the
 * restart only happens after OK is pressed on the answer dialog it returns.
 */
package com.bradavo.ZET_MOBILE_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;

import operatorstub.OperatorServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Balances and traffic transfer, traffic exchange, the balance widget and its configure screen. */
public class TrafficAndWidgetTest extends AppTestBase {

    /**
     * Nine-digit numbers without the country code; the server's answer echoes FRIEND with 992 in
     * front, as the first test expects.
     */
    private static final String ME = "917000001", FRIEND = "919000002";

    /** Signs ctn in and reaches Obmen_trafika through the menu (which stores ctn_user); waits for the balances. */
    private Obmen_trafika openTraffic(String ctn) throws Exception {
        // Signing in first makes the menu screen start as a logged-in user, and selecting
        // nav_obmen is what launches the traffic screen.
        signIn(ctn);
        MenuNavigation menu = open(MenuNavigation.class, ctn);
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.menu_sections)).getMenu().findItem(R.id.nav_obmen));
        return show(shadowOf(menu).getNextStartedActivity());
    }

    /**
     * Checks that the intent targets Obmen_trafika before building it, then blocks until the
     * balance label contains TJS, which only happens once the server's balances have arrived.
     */
    private static Obmen_trafika show(Intent intent) {
        assertEquals(Obmen_trafika.class.getName(), intent.getComponent().getClassName());
        Obmen_trafika screen = Robolectric.buildActivity(Obmen_trafika.class, intent).setup().get();
        waitFor(() -> text(screen, R.id.balanceText).contains("TJS"));
        return screen;
    }

    /** The tab's view once its units (request 38) are in the spinner. */
    private static View tab(Obmen_trafika screen, Class<? extends Fragment> type) {
        // Spinner units arrive asynchronously, so returning before the adapter is set would make
        // select and items see a null adapter; a missing fragment of the requested type fails the
        // test instead of returning null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) {
                Spinner units = f.getView().findViewById(R.id.spinner);
                waitFor(() -> units.getAdapter() != null);
                return f.getView();
            }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf tolerates a null text, and trim drops surrounding whitespace so assertions
     * compare only the visible content; the Activity overload does neither.
     */
    private static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText()).trim();
    }

    /**
     * Dialog content is read through its window's decor view, so the same id lookup works for
     * dialogs as for tabs.
     */
    private static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    /**
     * Joins the adapter items with commas, e.g. "смс,мин по РТ,мб"; select splits this string
     * again to find an index.
     */
    private static String items(Spinner s) {
        Adapter a = s.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) sb.append(sb.length() > 0 ? "," : "").append(a.getItem(i));
        return sb.toString();
    }

    private static void select(View tab, String unit) {
        Spinner s = tab.findViewById(R.id.spinner);
        // An absent unit gives index -1 from indexOf, and the assertion below then fails.
        s.setSelection(Arrays.asList(items(s).split(",")).indexOf(unit));
        // Idling the main looper lets the spinner's selection listener run, so price and
        // description reflect the new unit before anything reads them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unit, s.getSelectedItem());
    }

    private static void type(View tab, int id, String value) {
        ((EditText) tab.findViewById(id)).setText(value);
    }

    /** The price shown, with " off" when the button is disabled. */
    private static String price(View tab) {
        // Appending " off" folds the button's enabled state into the same string as the price, so
        // one assertion checks both.
        return text(tab, R.id.price_) + (tab.findViewById(R.id.buttontrtf).isEnabled() ? "" : " off");
    }

    /**
     * Typing the amount triggers the tab's own repricing; the price is read right after, with no
     * wait.
     */
    private static String price(View tab, String amount) {
        type(tab, R.id.kolvo2, amount);
        return price(tab);
    }

    /** Presses the tab's button, then YES in the confirmation; returns the dialog with the server's answer. */
    private static Dialog sendAndConfirm(View tab, String question, String cost) {
        // The first dialog is the local confirmation showing the question and the cost; OK sends
        // the request.
        tab.findViewById(R.id.buttontrtf).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(question, text(ask, R.id.textInfo));
        assertEquals(cost, text(ask, R.id.tjs));
        ask.findViewById(R.id.OK).performClick();
        // The answer comes back asynchronously as a new dialog, so the wait requires both a
        // different dialog than the confirmation and that it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses OK on the answer of status 45: the screen restarts with its own intent and shows the new balances. */
    private static Obmen_trafika okRestarts(Obmen_trafika screen, Dialog answer) {
        // On success OK finishes the screen and starts a fresh one; show then waits for the
        // reloaded balances on that new instance.
        answer.findViewById(R.id.OK).performClick();
        assertTrue(screen.isFinishing());
        return show(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Transfers 1500 MB to FRIEND: at 1 TJS per started 1000 MB, 1500 costs ceil(1500/1000) = 2
     * TJS, so balance falls 50.00 to 48.00 and traffic 6144 to 4644, while FRIEND rises to 7644,
     * i.e. gains 1500.
     */
    @Test
    public void transferMovesTrafficToAnotherSubscriber() throws Exception {
        Obmen_trafika screen = openTraffic(ME);
        assertEquals("Баланс: 50.00 TJS", text(screen, R.id.balanceText));
        assertEquals("Помощь при нуле: 0 TJS", text(screen, R.id.credit));
        // Unlimited on-net minutes are shown as Безлимит instead of a number.
        assertEquals("Мин внутри сети: Безлимит", text(screen, R.id.onnettrtf));
        assertEquals("Мин по РТ: 50", text(screen, R.id.ofnettrtf));
        assertEquals("Смс: 50", text(screen, R.id.smstrtf));
        assertEquals("Трафик: 6144 мб", text(screen, R.id.traftr));

        View tab = tab(screen, PageTraficFragmentFirst.class);
        assertEquals("смс,мин по РТ,мб", items(tab.findViewById(R.id.spinner)));
        select(tab, "мб");
        assertEquals("Передача интернет-трафика\n1 TJS за каждые начатые 1000 МБ, не больше 10000 МБ за раз.",
                text(tab, R.id.opisanie));
        type(tab, R.id.ctn, FRIEND);
        assertEquals("2 TJS", price(tab, "1500"));
        Dialog answer = sendAndConfirm(tab, "Вы действительно хотите перевести 1500 мб на номер " + FRIEND, "2 TJS");
        assertEquals("Передано 1500 мб на номер 992" + FRIEND + ". Списано 2.00 TJS", text(answer, R.id.textInfo));

        screen = okRestarts(screen, answer);
        assertEquals("Баланс: 48.00 TJS", text(screen, R.id.balanceText));
        assertEquals("Трафик: 4644 мб", text(screen, R.id.traftr));
        assertEquals(7644, (int) server.subscriber(FRIEND).now.get("mb"));
    }

    /**
     * Makes all three of ME's transferable units unlimited before opening the screen, so pricing
     * and validation can be checked and the final transfer is refused by the server.
     */
    @Test
    public void transferPricesEmptyFieldsUnlimitedAndRefusal() throws Exception {
        OperatorServer.Subscriber me = server.subscriber(ME);
        for (String unit : new String[]{"ofnet", "sms", "mb"}) me.now.put(unit, OperatorServer.UNLIM);
        Obmen_trafika screen = openTraffic(ME);
        assertEquals("Мин по РТ: Безлимит", text(screen, R.id.ofnettrtf));
        assertEquals("Смс: Безлимит", text(screen, R.id.smstrtf));
        assertEquals("Трафик: Безлимит", text(screen, R.id.traftr));

        View tab = tab(screen, PageTraficFragmentFirst.class);
        // SMS and minutes: 1 TJS whatever the amount; switching the unit prices the typed amount again
        select(tab, "смс");
        // SMS and minutes cost a flat 1 TJS even for an amount above the MB cap of 10000.
        assertEquals("1 TJS", price(tab, "10001"));
        select(tab, "мб");
        // The amount 10001 typed under смс is repriced when the unit changes to мб and now exceeds
        // the cap, so the price drops to 0 and a limit toast appears.
        assertEquals("0 TJS off", price(tab));
        assertEquals("Превышен максимальный лимит", toast());
        select(tab, "мин по РТ");
        assertEquals("1 TJS", price(tab));
        // MB: 1 TJS per started 1000 MB up to 10000, then no price and the button disabled
        select(tab, "мб");
        // Boundaries of the started-1000 rule: 1000 costs 1 TJS, 1001 already costs 2, and 10000
        // costs 10, the largest allowed.
        assertEquals("1 TJS", price(tab, "1000"));
        assertEquals("2 TJS", price(tab, "1001"));
        assertEquals("10 TJS", price(tab, "10000"));
        // Clearing toasts ensures the next assertion sees a toast raised by 10001 rather than the
        // identical one left from the unit switch.
        ShadowToast.reset();
        assertEquals("0 TJS off", price(tab, "10001"));
        assertEquals("Превышен максимальный лимит", toast());
        // An amount too long for an int and an empty field both leave the button disabled at 0
        // TJS.
        assertEquals("0 TJS off", price(tab, "99999999999"));
        assertEquals("0 TJS off", price(tab, ""));

        // Validation happens before any dialog: both fields empty, only the amount filled, and
        // only the number filled each give their own toast.
        View send = tab.findViewById(R.id.buttontrtf);
        send.performClick();
        assertEquals("Введите номер и количество передаваемого трафика", toast());
        type(tab, R.id.kolvo2, "5");
        send.performClick();
        assertEquals("Введите номер", toast());
        type(tab, R.id.ctn, FRIEND);
        type(tab, R.id.kolvo2, "");
        send.performClick();
        assertEquals("Введите количество передаваемого трафика", toast());

        // an unlimited remainder can't be given away: the comment is shown and OK only closes it
        select(tab, "смс");
        type(tab, R.id.kolvo2, "5");
        // The transfer gets through confirmation but the server refuses an unlimited remainder;
        // its message replaces the usual transfer report.
        Dialog answer = sendAndConfirm(tab, "Вы действительно хотите перевести 5 смс на номер " + FRIEND, "1 TJS");
        assertEquals("Безлимитный остаток передать нельзя", text(answer, R.id.textInfo));
        // Unlike a success, OK here only dismisses the dialog: the screen stays, nothing is
        // started and neither subscriber's values change.
        answer.findViewById(R.id.OK).performClick();
        assertFalse(answer.isShowing());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(50, (int) server.subscriber(FRIEND).now.get("sms"));
        assertEquals(50.0, me.balance, 0);
    }

    /**
     * Exchanges 2000 MB for minutes at 10 MB per minute, giving 200; the price 2.40 TJS leaves
     * 47.60, minutes grow 50 to 250, and traffic falls 6144 to 4144.
     */
    @Test
    public void exchangeConvertsOneUnitIntoAnother() throws Exception {
        Obmen_trafika screen = openTraffic(ME);
        View tab = tab(screen, PageTraficFragmentSecond.class);
        assertEquals("мб,мин по РТ,смс", items(tab.findViewById(R.id.spinner)));
        select(tab, "мб");
        // Choosing мб as the source sets the target spinner to мин по РТ by itself.
        assertEquals("мин по РТ", ((Spinner) tab.findViewById(R.id.spinner2)).getSelectedItem());
        assertTrue(text(tab, R.id.opisanie).startsWith("Обмен мегабайт на минуты\n10 МБ = 1 минута по РТ."));
        assertEquals("2.40 TJS", price(tab, "2000"));
        assertEquals("200", text(tab, R.id.kolvo22));
        Dialog answer = sendAndConfirm(tab, "Вы действительно хотите обменять 2000 мб на 200 мин по РТ", "2.40 TJS");
        assertEquals("Обменяно 2000 мб на 200 мин по РТ. Списано 2.40 TJS", text(answer, R.id.textInfo));

        screen = okRestarts(screen, answer);
        assertEquals("Баланс: 47.60 TJS", text(screen, R.id.balanceText));
        assertEquals("Мин по РТ: 250", text(screen, R.id.ofnettrtf));
        assertEquals("Трафик: 4144 мб", text(screen, R.id.traftr));
    }

    @Test
    public void exchangePriceBandsAndReceivedAmount() throws Exception {
        View tab = tab(openTraffic(ME), PageTraficFragmentSecond.class);
        // мб -> мин по РТ: min 100, midPoint 1000 (midPrice 1), max 5000, 0.001 x 1.2 TJS per MB above midPoint, rate 0.1
        select(tab, "мб");
        // Each row is amount, expected price, expected received amount: below 100 and above 5000
        // are refused, 100 to 1000 cost a flat 1.00, and above 1000 the whole amount is charged at
        // 0.0012 TJS, e.g. 1001 gives 1.20 and 5000 gives 6.00; received is amount times 0.1
        // rounded down, so 99 gives 9.
        String[][] bands = {{"99", "TJS off", "9"}, {"100", "1.00 TJS", "10"}, {"1000", "1.00 TJS", "100"},
                {"1001", "1.20 TJS", "100"}, {"5000", "6.00 TJS", "500"}, {"5001", "TJS off", "500"}};
        for (String[] band : bands) {
            // The amount is passed as the assertion message so a failing row names itself.
            assertEquals(band[0], band[1], price(tab, band[0]));
            assertEquals(band[0], band[2], text(tab, R.id.kolvo22));
        }
        // switching the unit prices the typed amount with that unit's bands: смс -> мин внутри сети
        price(tab, "100");
        select(tab, "смс");
        assertEquals("мин внутри сети", ((Spinner) tab.findViewById(R.id.spinner2)).getSelectedItem());
        // With смс as source, 100 costs 1.20 TJS and yields 50 on-net minutes, so smс uses other
        // bands and rate than мб.
        assertEquals("1.20 TJS", price(tab));
        assertEquals("50", text(tab, R.id.kolvo22));

        assertEquals("0 TJS off", price(tab, ""));
        assertEquals("", text(tab, R.id.kolvo22));
        // With an empty amount the button still validates and shows a toast, and no dialog is
        // showing.
        tab.findViewById(R.id.buttontrtf).performClick();
        assertEquals("Введите количество передаваемого трафика", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A rejected request must close both the confirmation and the loading dialog on each tab, show
     * the connection toast, and charge nothing.
     */
    @Test
    public void transferAndExchangeRejectedByTheServerCloseTheLoadingDialog() throws Exception {
        Obmen_trafika screen = openTraffic(ME);
        // Both tabs are priced while the token is still valid, so only the sending step meets the
        // bad token.
        View transfer = tab(screen, PageTraficFragmentFirst.class), exchange = tab(screen, PageTraficFragmentSecond.class);
        type(transfer, R.id.ctn, FRIEND);
        assertEquals("1 TJS", price(transfer, "5"));
        select(exchange, "мб");
        assertEquals("2.40 TJS", price(exchange, "2000"));
        setUser("AccessToken", "garbage"); // still unexpired: the stand-in answers status 401
        for (View tab : new View[]{transfer, exchange}) {
            // Resetting toasts per tab means the wait below only passes on a toast raised by this
            // tab's request.
            ShadowToast.reset();
            tab.findViewById(R.id.buttontrtf).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
            waitFor(() -> toast() != null);
            assertEquals("Ошибка. Требуется подключение к интернету.", toast());
            // Checks every dialog ever shown, so a loading dialog left open by the failed request
            // would also fail the test.
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        }
        assertEquals(50.0, server.subscriber(ME).balance, 0);
    }

    private static String widgetText(ShadowAppWidgetManager widgets, int id, int view) {
        return text(widgets.getViewFor(id), view);
    }

    /**
     * Formats a widget progress bar as progress/max, e.g. 50/50 for full SMS.
     */
    private static String bar(ShadowAppWidgetManager widgets, int id, int view) {
        ProgressBar p = widgets.getViewFor(id).findViewById(view);
        return p.getProgress() + "/" + p.getMax();
    }

    /**
     * Creating the widget triggers its update, which fetches balances; "-" is the placeholder the
     * wait looks past.
     */
    @Test
    public void widgetShowsBalancesAndItsRefreshUpdatesThem() throws Exception {
        signIn(ME);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(balance_salom.class, R.layout.balance_salom);
        waitFor(() -> !widgetText(widgets, id, R.id.balanceval).equals("-"));
        assertEquals("50.00 tjs", widgetText(widgets, id, R.id.balanceval));
        assertEquals("0 tjs", widgetText(widgets, id, R.id.prinuleval));
        assertEquals("-", widgetText(widgets, id, R.id.UdageOnnet)); // unlimited: not a number, the row is left
        assertEquals("50", widgetText(widgets, id, R.id.OtherUsage));
        assertEquals("50/50", bar(widgets, id, R.id.progressSMS));
        assertEquals("6144/6144", bar(widgets, id, R.id.progressMb));
        // The refresh label holds the time of the last update as HH:mm:ss.
        assertTrue(widgetText(widgets, id, R.id.tw_refresh).matches("\\d\\d:\\d\\d:\\d\\d"));

        // Changing server state only after the first fetch means the new values can only come from
        // the refresh click.
        OperatorServer.Subscriber me = server.subscriber(ME);
        me.balance = 7.5;
        me.now.put("mb", 1000);
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id); // the views last sent must still refresh
        widgets.getViewFor(id).findViewById(R.id.iv_refresh).performClick();
        waitFor(() -> widgetText(widgets, id, R.id.balanceval).equals("7.50 tjs"));
        assertEquals("1000", widgetText(widgets, id, R.id.MBUsage));
        // Progress drops to 1000 while the max stays 6144.
        assertEquals("1000/6144", bar(widgets, id, R.id.progressMb));
    }

    /**
     * Without signIn no user is stored, so a direct http call leaves the placeholder untouched.
     */
    @Test
    public void widgetRefreshWithoutStoredUserLeavesItAsIs() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(balance_salom.class, R.layout.balance_salom);
        balance_salom.http(app, AppWidgetManager.getInstance(app), id);
        assertEquals("-", widgetText(widgets, id, R.id.balanceval));
    }

    /**
     * Opens the configure screen for an existing widget, saves a title and expects the widget
     * refreshed with the server's new balance 12.25.
     */
    @Test
    public void configureScreenSavesTextUpdatesWidgetAndReturnsOk() throws Exception {
        signIn(ME);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(balance_salom.class, R.layout.balance_salom);
        waitFor(() -> !widgetText(widgets, id, R.id.balanceval).equals("-"));
        server.subscriber(ME).balance = 12.25;

        Intent intent = new Intent(app, balance_salomConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity configure = Robolectric.buildActivity(balance_salomConfigureActivity.class, intent).setup().get();
        EditText title = configure.findViewById(R.id.appwidget_text);
        assertEquals(app.getString(R.string.appwidget_text), title.getText().toString());
        title.setText("Мой баланс");
        configure.findViewById(R.id.add_button).performClick();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The title is stored per widget under appwidget_ plus the widget id in this preferences
        // file.
        assertEquals("Мой баланс", app.getSharedPreferences("com.example.salom.balance_salom", 0).getString("appwidget_" + id, null));
        waitFor(() -> widgetText(widgets, id, R.id.balanceval).equals("12.25 tjs"));

        // Started without a widget id extra, the screen finishes at once with RESULT_CANCELED.
        Activity noWidget = Robolectric.buildActivity(balance_salomConfigureActivity.class).setup().get();
        assertTrue(noWidget.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noWidget).getResultCode());
    }
}
