/*
 * Checks the tariff-plan, services, internet and my-tariff screens against the catalogue and
 * subscriber record kept by the operator server. Most tests start from subscriber, which signs in,
 * stores the catalogue and returns the server's live record for CTN. The tests then compare what a
 * screen shows, and the toast after a confirmed switch, with the plan, services and balance the
 * record holds. Screens fill TableLayout rows that row finds by their visible name; answer taps a
 * row's switch, answers its dialog and returns the toast, and swipe calls the refresh listener
 * directly.
 */
package com.bradavo.ZET_MOBILE_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;

import operatorstub.OperatorServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** tarif_plan, uslugi, Internet and mytarif_service against the stand-in's catalogue. */
public class TariffsAndServicesTest extends AppTestBase {

    static final String CTN = "917123456";
    /**
     * Height of a folded section once opened; folded sections have height 0.
     */
    static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** A signed-in new subscriber (plan ZET_START, INET_5GB and CALLER_ID, 50 TJS) with the catalogue stored. */
    private OperatorServer.Subscriber subscriber() throws Exception {
        // The returned record is the server's own object, so setting plan or removing services
        // changes what the next screen request sees.
        signIn(CTN);
        refreshCatalogue();
        return server.subscriber(CTN);
    }

    @Test
    public void tariffsListAndChangePlan() throws Exception {
        OperatorServer.Subscriber s = subscriber();
        tarif_plan screen = open(tarif_plan.class, CTN);
        // The screen learns the current plan asynchronously; waiting on ensemble_old makes sure it
        // is known before any switch is used.
        waitFor(() -> "ZET_START".equals(screen.ensemble_old));
        assertEquals(6, rows(screen, R.id.tablelayout2));
        View smart = row(screen, R.id.tablelayout2, "Смарт");
        assertEquals("45 TJS в месяц", text(smart, R.id.abonplvalue));
        // Non-zero amounts are joined with "; " and keep a trailing separator; the double space
        // before the minutes unit is part of the expected text.
        assertEquals("5 ГБ; Безлимитные звонки внутри сети; 200  минут по РТ; 100 SMS по РТ; ", text(smart, R.id.traficvalue));
        View description = smart.findViewById(R.id.opisanie);
        // The description starts folded at height 0, and each tap on dopolnitelno toggles it
        // between 0 and WRAP_CONTENT.
        assertEquals(0, description.getLayoutParams().height);
        smart.findViewById(R.id.dopolnitelno).performClick();
        assertEquals(WRAP, description.getLayoutParams().height);
        smart.findViewById(R.id.dopolnitelno).performClick();
        assertEquals(0, description.getLayoutParams().height);

        Switch week = switchOf(row(screen, R.id.tablelayout2, "Неделя"));
        // Answering no leaves the switch off and charges nothing: the final balance 50 − 9 − 1.5 =
        // 39.5 counts only the two accepted changes.
        answer(week, false);
        assertFalse(week.isChecked());

        // two changes in a row on the same open screen
        assertEquals("Тарифный план изменён на «Неделя». Списано 9.00 TJS", answer(week, true));
        assertTrue(week.isChecked());
        Switch day = switchOf(row(screen, R.id.tablelayout2, "Сутки"));
        // A second change on the same open screen must work as well, leaving ZET_DAY as the plan.
        assertEquals("Тарифный план изменён на «Сутки». Списано 1.50 TJS", answer(day, true));
        assertTrue(day.isChecked());
        assertEquals("ZET_DAY", s.plan);
        assertEquals(39.5, s.balance, 0.001);
    }

    @Test
    public void servicesListTypes234AndConnect() throws Exception {
        OperatorServer.Subscriber s = subscriber();
        uslugi screen = open(uslugi.class, CTN);
        // type_of_soc fills once the subscriber's services arrive. The list has 8 rows and leaves
        // out the type-1 service shown on Internet, and each switch's text is the service code and
        // its type after a semicolon.
        waitFor(() -> !screen.type_of_soc.isEmpty());
        assertEquals(8, rows(screen, R.id.tablelayout2));
        assertNull(row(screen, R.id.tablelayout2, "Интернет 1 ГБ"));
        Switch sw = switchOf(row(screen, R.id.tablelayout2, "Ночной безлимит"));
        assertEquals("NIGHT_UNLIM;2", sw.getText().toString());
        assertEquals("Услуга «Ночной безлимит» подключена. Списано 5.00 TJS", answer(sw, true));
        assertTrue(sw.isChecked());
        assertTrue(s.services.containsKey("NIGHT_UNLIM"));
        // 50 − 5 = 45 after the connection charge.
        assertEquals(45.0, s.balance, 0.001);
    }

    @Test
    public void internetListType1AndConnect() throws Exception {
        OperatorServer.Subscriber s = subscriber();
        Internet screen = open(Internet.class, CTN);
        // Internet lists only the 5 type-1 services and leaves out the night service; traffic
        // shows as given, 1 GB and 1500 MB.
        assertEquals(5, rows(screen, R.id.tablelayout2));
        assertNull(row(screen, R.id.tablelayout2, "Ночной безлимит"));
        View row = row(screen, R.id.tablelayout2, "Интернет 1 ГБ");
        assertEquals("15 TJS в месяц", text(row, R.id.abonplvalue));
        assertEquals("1 ГБ", text(row, R.id.traficvalue));
        assertEquals("1500 МБ", text(row(screen, R.id.tablelayout2, "Интернет Турбо 1500 МБ"), R.id.traficvalue));
        Switch sw = switchOf(row);
        assertEquals("Услуга «Интернет 1 ГБ» подключена. Списано 15.00 TJS", answer(sw, true));
        assertTrue(sw.isChecked());
        assertTrue(s.services.containsKey("INET_1GB"));
        // 50 − 15 = 35 after the connection charge.
        assertEquals(35.0, s.balance, 0.001);
    }

    @Test
    public void myTariffShowsPlanAndServicesDisconnectsAndFolds() throws Exception {
        OperatorServer.Subscriber s = subscriber();
        // Changing the record's plan before opening makes the screen show Смарт.
        s.plan = "ZET_SMART";
        mytarif_service screen = open(mytarif_service.class, CTN);
        // tablelayout1 holds the plan row, and tablelayout2 holds the base package, the Кто звонил
        // service and INET_5GB.
        waitFor(() -> rows(screen, R.id.tablelayout1) == 1 && rows(screen, R.id.tablelayout2) == 3);
        assertEquals("Смарт", text(((TableLayout) screen.findViewById(R.id.tablelayout1)).getChildAt(0), R.id.name2));
        View base = row(screen, R.id.tablelayout2, "Основной пакет");
        assertEquals("Входит в тарифный план «Смарт». Открывает дополнения к основному пакету.", text(base, R.id.opisanie2));
        // The base package and Кто звонил rows hide their switch, so only INET_5GB can be
        // disconnected here.
        assertEquals(View.INVISIBLE, switchOf(base).getVisibility());
        assertEquals(View.INVISIBLE, switchOf(row(screen, R.id.tablelayout2, "Кто звонил")).getVisibility());
        View inet = row(screen, R.id.tablelayout2, "Интернет 5 ГБ");
        // The next charge date is today plus 30 days, printed in ISO form, followed by a newline
        // and the description.
        assertEquals("Дата следующего списания " + LocalDate.now().plusDays(30) + "\n5 ГБ мобильного интернета на 30 дней.",
                text(inet, R.id.opisanie2));

        Switch sw = switchOf(inet);
        assertEquals(View.VISIBLE, sw.getVisibility());
        // On this screen a confirmed yes disconnects: the switch turns off and the record loses
        // INET_5GB.
        assertEquals("Услуга «Интернет 5 ГБ» отключена", answer(sw, true));
        assertFalse(sw.isChecked());
        assertFalse(s.services.containsKey("INET_5GB"));
        // The row only goes away after a reload, which the swipe triggers, leaving two service
        // rows.
        swipe(screen);
        waitFor(() -> rows(screen, R.id.tablelayout1) == 1 && rows(screen, R.id.tablelayout2) == 2);
        assertNull(row(screen, R.id.tablelayout2, "Интернет 5 ГБ"));

        // Each pair is a header and the table it folds: both start at height 0 and toggle to
        // WRAP_CONTENT and back.
        for (int[] header : new int[][]{{R.id.Tarif, R.id.table1}, {R.id.ConnectedServ, R.id.table2}}) {
            View table = screen.findViewById(header[1]);
            assertEquals(0, table.getLayoutParams().height);
            screen.findViewById(header[0]).performClick();
            assertEquals(WRAP, table.getLayoutParams().height);
            screen.findViewById(header[0]).performClick();
            assertEquals(0, table.getLayoutParams().height);
        }
    }

    @Test
    public void periodTextsByLifetime() throws Exception {
        signIn(CTN);
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Five plans and ten services of types 1 and 3 are inserted directly with lifetimes 30, 7,
        // 1, 0 and 90, named by type and lifetime, e.g. S1_7 for a type-1 service with lifetime 7.
        for (int lifetime : new int[]{30, 7, 1, 0, 90}) {
            ContentValues plan = new ContentValues();
            plan.put("Ensemble", "P" + lifetime);
            plan.put("Commercial", "P" + lifetime);
            plan.put("Ensemble_kit", "P" + lifetime);
            plan.put("Charge", "5");
            plan.put("Lifetime", lifetime);
            for (String type : new String[]{"1", "3"}) {
                ContentValues service = new ContentValues();
                for (String column : new String[]{"Soc", "Commercial", "Taj_commercial_name", "Taj_description", "Service_type_comment"})
                    service.put(column, "S" + type + "_" + lifetime);
                service.put("Service_type", type);
                service.put("Init_money", "5");
                service.put("Url", "");
                service.put("Lifetime", lifetime);
                db.insert("DostupnieUslugi", null, balances(service));
            }
            db.insert("DostupnieTarifPlani", null, balances(plan));
        }
        db.close();
        // Type-1 services appear on Internet and type-3 on uslugi, which the names array relies
        // on.
        Activity[] screens = {open(tarif_plan.class, CTN), open(Internet.class, CTN), open(uslugi.class, CTN)};
        String[] names = {"P", "S1_", "S3_"};
        // Lifetime picks the period wording: 30 monthly, 7 weekly, 1 daily, 0 one-off, and 90
        // gives the bare price.
        String[] periods = {"5 TJS в месяц", "5 TJS в неделю", "5 TJS ежедневно", "5 TJS единоразово", "5 TJS"};
        int[] lifetimes = {30, 7, 1, 0, 90};
        for (int i = 0; i < screens.length; i++)
            for (int j = 0; j < lifetimes.length; j++)
                assertEquals(periods[j], text(row(screens[i], R.id.tablelayout2, names[i] + lifetimes[j]), R.id.abonplvalue));
    }

    @Test
    public void unlimitedAndZeroBalanceTexts() throws Exception {
        subscriber();
        tarif_plan plans = open(tarif_plan.class, CTN);
        // Unlimited balances print as unlimited phrases and zero fields are skipped, so Сутки
        // shows only internet and on-net minutes; a plan with none gives empty text, a service
        // with none gives Отсутствует.
        assertEquals("Безлимитный интернет; Безлимитные звонки внутри сети; Безлимитные звонки по РТ; Безлимитные SMS по РТ;",
                text(row(plans, R.id.tablelayout2, "Безлимитный"), R.id.traficvalue));
        assertEquals("", text(row(plans, R.id.tablelayout2, "Простой"), R.id.traficvalue));
        assertEquals("300 МБ; 20 минут внутри сети; ", text(row(plans, R.id.tablelayout2, "Сутки"), R.id.traficvalue));
        uslugi services = open(uslugi.class, CTN);
        assertEquals("Безлимитный интернет; ", text(row(services, R.id.tablelayout2, "Ночной безлимит"), R.id.traficvalue));
        assertEquals("Безлимитные звонки внутри сети; ", text(row(services, R.id.tablelayout2, "Безлимит внутри сети"), R.id.traficvalue));
        assertEquals("Отсутствует", text(row(services, R.id.tablelayout2, "Кто звонил"), R.id.traficvalue));
        assertEquals("1 ГБ; 200 минут внутри сети; 100  минут по РТ; 50 SMS по РТ; ",
                text(row(services, R.id.tablelayout2, "Пакет Плюс"), R.id.traficvalue));
    }

    @Test
    public void addOnsNeedTheirBasePackage() throws Exception {
        OperatorServer.Subscriber s = subscriber();
        // An add-on is refused without its base package: PACK_PLUS is refused on ZET_START but
        // accepted after the plan becomes ZET_SMART, and NIGHT_UNLIM is refused once INET_5GB is
        // removed.
        String refused = "Ошибка данная услуга доступна только при наличии основного пакета";
        uslugi screen = open(uslugi.class, CTN);
        waitFor(() -> !screen.type_of_soc.isEmpty());
        Switch pack = switchOf(row(screen, R.id.tablelayout2, "Пакет Плюс"));
        assertEquals(refused, answer(pack, true));
        assertFalse(pack.isChecked());
        assertFalse(s.services.containsKey("PACK_PLUS"));

        s.plan = "ZET_SMART";
        uslugi smart = open(uslugi.class, CTN);
        waitFor(() -> smart.type_of_soc.contains("0"));
        pack = switchOf(row(smart, R.id.tablelayout2, "Пакет Плюс"));
        assertEquals("Услуга «Пакет Плюс» подключена. Списано 25.00 TJS", answer(pack, true));
        assertTrue(pack.isChecked());

        s.services.remove("INET_5GB");
        uslugi noInternet = open(uslugi.class, CTN);
        // The base package, CALLER_ID and PACK_PLUS give three entries once INET_5GB is gone.
        waitFor(() -> noInternet.type_of_soc.size() == 3);
        Switch night = switchOf(row(noInternet, R.id.tablelayout2, "Ночной безлимит"));
        assertEquals(refused, answer(night, true));
        assertFalse(night.isChecked());
        assertFalse(s.services.containsKey("NIGHT_UNLIM"));
    }

    @Test
    public void refusalTurnsTheSwitchBack() throws Exception {
        // Each refusal turns the switch back: too little money for Безлимитный, already-connected
        // services on Internet and uslugi, and a service missing on mytarif_service, where turning
        // back means on. The balance stays 50 throughout.
        OperatorServer.Subscriber s = subscriber();
        tarif_plan plans = open(tarif_plan.class, CTN);
        waitFor(() -> "ZET_START".equals(plans.ensemble_old));
        Switch sw = switchOf(row(plans, R.id.tablelayout2, "Безлимитный"));
        assertEquals("Недостаточно средств на балансе для перехода на тариф «Безлимитный»", answer(sw, true));
        assertFalse(sw.isChecked());
        assertEquals("ZET_START", s.plan);
        sw = switchOf(row(open(Internet.class, CTN), R.id.tablelayout2, "Интернет 5 ГБ"));
        assertEquals("Услуга «Интернет 5 ГБ» уже подключена", answer(sw, true));
        assertFalse(sw.isChecked());
        uslugi services = open(uslugi.class, CTN);
        waitFor(() -> !services.type_of_soc.isEmpty());
        sw = switchOf(row(services, R.id.tablelayout2, "Кто звонил"));
        assertEquals("Услуга «Кто звонил» уже подключена", answer(sw, true));
        assertFalse(sw.isChecked());
        mytarif_service mine = open(mytarif_service.class, CTN);
        waitFor(() -> rows(mine, R.id.tablelayout2) == 2);
        // INET_5GB is removed after the screen has loaded, so the row is still shown but the
        // server reports it missing.
        s.services.remove("INET_5GB");
        sw = switchOf(row(mine, R.id.tablelayout2, "Интернет 5 ГБ"));
        assertEquals("Услуга «Интернет 5 ГБ» не подключена", answer(sw, true));
        assertTrue(sw.isChecked());
        assertEquals(50.0, s.balance, 0.001);
    }

    @Test
    public void emptyTablesToastAndSwipeRefreshReloads() throws Exception {
        // Without refreshCatalogue the tables are empty, so each screen shows its
        // nothing-available toast. Swiping downloads the catalogue of 6 plans and 13 services, and
        // after the 3-second delay the screen shows 6 plans, 5 internet services and 8 other
        // services.
        signIn(CTN);
        tarif_plan plans = open(tarif_plan.class, CTN);
        assertEquals("Доступных для подключения ТП нет.", toast());
        assertEquals(0, rows(plans, R.id.tablelayout2));
        swipe(plans);
        waitFor(() -> count("DostupnieTarifPlani") == 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(6, rows(plans, R.id.tablelayout2));

        Internet internet = open(Internet.class, CTN);
        assertEquals("Доступных для подключения интернет услуг нет.", toast());
        swipe(internet);
        waitFor(() -> count("DostupnieUslugi") == 13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5, rows(internet, R.id.tablelayout2));

        // Services are deleted again so uslugi also starts empty.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.delete("DostupnieUslugi", null, null);
        db.close();
        uslugi services = open(uslugi.class, CTN);
        assertEquals("Доступных для подключения услуг нет.", toast());
        swipe(services);
        waitFor(() -> count("DostupnieUslugi") == 13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(8, rows(services, R.id.tablelayout2));
    }

    @Test
    public void failuresEndTheWaitAndTurnTheSwitchBack() throws Exception {
        subscriber();
        String error = "Ошибка. Требуется подключение к интернету.";
        // With an unusable access token the server refuses, and both the screen load and a connect
        // must end the progress dialog with the internet error toast, leaving the switch off.
        setUser("AccessToken", "garbage"); // the stand-in answers status 401
        mytarif_service mine = open(mytarif_service.class, CTN);
        waitFor(() -> !mine.dialog.isShowing());
        assertEquals(error, toast());
        Switch sw = switchOf(row(open(Internet.class, CTN), R.id.tablelayout2, "Интернет 1 ГБ"));
        assertEquals(error, answer(sw, true));
        assertFalse(sw.isChecked());

        // With the server stopped, the same toast and switch reset follow, and a swipe must still
        // stop the refreshing spinner.
        server.stop(); // network errors
        assertEquals(error, answer(sw, true));
        assertFalse(sw.isChecked());
        SwipeRefreshLayout spinner = mine.findViewById(R.id.swipe_container);
        swipe(mine);
        waitFor(() -> !spinner.isRefreshing());
    }

    @Test
    public void negativeBalanceIsLeftOut() throws Exception {
        signIn(CTN);
        // A row with Internet_start_balance −1 and 100 on-net units must show only the 100
        // minutes; the negative value is left out.
        ContentValues service = new ContentValues(), plan = new ContentValues();
        for (String column : new String[]{"Soc", "Commercial", "Taj_commercial_name", "Taj_description", "Service_type_comment", "Init_money", "Url"})
            service.put(column, "S");
        service.put("Service_type", "3");
        for (String column : new String[]{"Ensemble", "Commercial", "Ensemble_kit", "Charge"}) plan.put(column, "P");
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        for (ContentValues row : new ContentValues[]{service, plan}) {
            // balances fills the shared columns with "0" and returns the same row, so the puts
            // after it override two of them.
            balances(row).put("Invoice_start_balance", "100");
            row.put("Internet_start_balance", "-1");
            row.put("Lifetime", 30);
        }
        db.insert("DostupnieUslugi", null, service);
        db.insert("DostupnieTarifPlani", null, plan);
        db.close();
        assertEquals("100 минут внутри сети; ", text(row(open(uslugi.class, CTN), R.id.tablelayout2, "S"), R.id.traficvalue));
        assertEquals("100 минут внутри сети; ", text(row(open(tarif_plan.class, CTN), R.id.tablelayout2, "P"), R.id.traficvalue));
    }

    // ---- helpers ----

    private static ContentValues balances(ContentValues row) {
        // Fills Description and the four balance columns with defaults and returns the same object
        // so calls can be chained.
        row.put("Description", "");
        for (String column : new String[]{"Internet_start_balance", "Invoice_start_balance", "Outvoice_start_balance", "Sms_start_balance"})
            row.put(column, "0");
        return row;
    }

    private static int rows(Activity screen, int table) {
        return ((TableLayout) screen.findViewById(table)).getChildCount();
    }

    /** The row of the table whose name (name or name2) reads name, or null. */
    private static View row(Activity screen, int table, String name) {
        TableLayout t = screen.findViewById(table);
        for (int i = 0; i < t.getChildCount(); i++) {
            View r = t.getChildAt(i);
            // Rows on mytarif_service use name2 instead of name, so both ids are tried; a row with
            // neither would throw.
            TextView n = r.findViewById(R.id.name) != null ? r.findViewById(R.id.name) : r.findViewById(R.id.name2);
            if (name.equals(n.getText().toString())) return r;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Switch switchOf(View row) {
        return row.findViewById(R.id.switchtable2);
    }

    /** Taps the switch and answers its confirmation; after yes, the toast that follows. */
    private static String answer(Switch sw, boolean yes) {
        // Toasts are reset first so the wait below sees only this answer's toast; after no, null
        // is returned at once since no toast is expected.
        ShadowToast.reset();
        sw.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (!yes) return null;
        waitFor(() -> toast() != null);
        return toast();
    }

    /** What a pull on the screen's swipe_container does (its listener; the drag itself is the widget's). */
    private static void swipe(Activity screen) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // directly runs the screen's refresh without a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_container))).onRefresh();
    }
}
