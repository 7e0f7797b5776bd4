/*
 * Robolectric tests cover the my-tickets tab and the Settings screen against TicketServiceStub,
 * with the server reset and the user logged out before each test. Helpers build a fresh
 * HomeActivity for each launch, switch to the tickets tab, fill the login form, and open Settings
 * through the drawer by relaying the intent Home started. issueTicket puts a paid ticket on the
 * server through WebServiceClient and the app's own request objects, then logs out again. Messages
 * are checked by pressing OK on the dialog that shows the expected text.
 */
package pl.jaldevo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldevo.TestSupport.clickOk;
import static pl.jaldevo.TestSupport.dialog;
import static pl.jaldevo.TestSupport.idle;
import static pl.jaldevo.TestSupport.started;
import static pl.jaldevo.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.jaldevo.LoginManager;
import pl.jaldevo.R;
import pl.jaldevo.activity.HintActivity;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.activity.SettingsActivity;
import pl.jaldevo.activity.UpdateAccountActivity;
import pl.jaldevo.database.DatabaseHelper;
import pl.jaldevo.model.DrawerMenuItem;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.SectionInfo;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.model.apiinput.TrnConfirmInput;
import pl.jaldevo.model.room.NotNumberedPriceVariant;
import pl.jaldevo.model.room.SelectedTicket;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.utils.WebServiceClient;
import stubs.server.TicketServiceStub;

/**
 * My tickets (login, the list, session expiry, forgotten password) and the settings (event types,
 * seller, hints, delete and update account) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsAndSettingsJobsTest {

    @Before
    public void setUp() {
        TicketServiceStub.start();
        TicketServiceStub.reset();
        // Every test starts logged out; the tests that need a user log in themselves.
        LoginManager.logout();
    }

    @After
    public void tearDown() {
        TicketServiceStub.stop();
    }

    private static HomeActivity home() {
        // Each call makes a new activity, which the hint test uses as a series of separate
        // launches.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Home with the "my tickets" tab selected. */
    private static HomeActivity myTickets() {
        HomeActivity home = home();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Switching to the tab starts its own work, which must run before the caller reads the
        // form or the list.
        idle();
        return home;
    }

    private static void login(Activity a, String email, String password) {
        ((EditText) a.findViewById(R.id.edit_text_login)).setText(email);
        ((EditText) a.findViewById(R.id.edit_text_password)).setText(password);
        // The click runs the app's checks and request, and idle lets the resulting dialog or list
        // appear.
        a.findViewById(R.id.login_button).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens Settings from the home screen's drawer. */
    private static ActivityController<SettingsActivity> settings(HomeActivity home) {
        ListView drawer = home.findViewById(R.id.listview_drawer);
        // The drawer is searched by label, so a change in the drawer's order does not break the
        // helper.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((DrawerMenuItem) drawer.getAdapter().getItem(i)).getLabelRes() == R.string.navigation_drawer_settings) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        // started gives the intent Home launched; Settings is then built with it so it sees the
        // same extras.
        Intent intent = started(SettingsActivity.class);
        assertNotNull(intent);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /** A paid ticket for user 1234 at the stand-in, issued through the app's own requests. */
    private static void issueTicket() throws Exception {
        // The requests below go out as user 1234, the user the tickets test logs in as.
        LoginManager.login(1234);
        TicketsCart cart = new TicketsCart(81234);
        // One unnumbered ticket from price variant 41 in section 202 goes into the cart of event
        // 81234.
        cart.addTicket(SelectedTicket.createTicket(new NotNumberedPriceVariant(new JSONObject("{price_variant_id:41,"
                + "price_variant_price:3000,price_variant_name:Normalny,area_free_places:40,section:Balkon,section_id:'202',"
                + "seat_id:9001}"))), new SectionInfo("202", "Balkon"));
        // The session id is read from result.info.session_id of the register answer, and both
        // steps below need it.
        String session = new JSONObject(WebServiceClient.doPost(cart.toJson(), "trnRegisterManual"))
                .getJSONObject("result").getJSONObject("info").getString("session_id");
        // markPaid must return true for the session just registered, before trnConfirm is sent.
        assertTrue(TicketServiceStub.markPaid(session));
        WebServiceClient.doPost(new TrnConfirmInput(1234, session).toJson(), "trnConfirm");
        // Logging out leaves the login to the test, through the form.
        LoginManager.logout();
    }

    // ---- my tickets

    @Test
    public void loginListsTheTicketsFromTheServerAndKeepsThem() throws Exception {
        issueTicket();
        HomeActivity home = myTickets();
        login(home, "jan.kowalski@example.com", "haslo123");
        ListView list = home.findViewById(R.id.tickets_list);
        // Count 2 is the header row plus the one issued ticket; the list fills in the background.
        waitFor("the ticket", () -> list.getAdapter().getCount() == 2); // header + ticket
        assertEquals(1234, LoginManager.getUserId());
        assertEquals("jan.kowalski@example.com", LoginManager.getEmail());
        assertEquals(View.GONE, home.findViewById(R.id.login_layout).getVisibility());
        // The ticket is also kept in the local database under user 1234.
        assertEquals(1, new DatabaseHelper(home).getTicketsByUserId(1234).size());
        assertEquals("Koncert Noworoczny", ((Ticket) list.getItemAtPosition(1)).title);

        // the kept tickets are shown offline too
        TicketServiceStub.stop();
        HomeActivity again = myTickets();
        assertEquals(2, ((ListView) again.findViewById(R.id.tickets_list)).getAdapter().getCount());

        // deleting the account logs out and drops the kept tickets
        SettingsActivity settings = settings(again).get();
        settings.findViewById(R.id.button_delete_account).performClick();
        // Pressing OK on the confirmation logs out, empties the kept tickets and hides the delete
        // button.
        clickOk(settings.getString(R.string.delete_account_confirmation));
        assertFalse(LoginManager.isLogged());
        assertTrue(new DatabaseHelper(settings).getTicketsByUserId(1234).isEmpty());
        assertEquals(View.GONE, settings.findViewById(R.id.button_delete_account).getVisibility());
    }

    @Test
    public void showMyTicketsActionOpensTheTicketsTab() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // newIntent hands the SHOW_MY_TICKETS action to the running activity, which switches to
        // tab 1.
        home.newIntent(new Intent("SHOW_MY_TICKETS"));
        idle();
        assertEquals(1, ((TabHost) home.get().findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void aMuseumTicketIsKeptUntilItsEndDate() {
        // Times are in seconds: 86400 per day, so the start is 14 days back and the end 30 days
        // ahead.
        int now = (int) (System.currentTimeMillis() / 1000);
        int twoWeeksAgo = now - 14 * 86400;
        Ticket museum = new Ticket(1, 81299, 57, twoWeeksAgo, "Wystawa stała", "Muzeum Miejskie", "ul. Przykładowa 10", "null",
                "", "", "Galeria", "ul. Przykładowa 10", "15-001", "Białystok", "Parter", 5, 1, "QR-MUZEUM", 1, 1,
                "" + twoWeeksAgo, "" + (now + 30 * 86400), "Normalny");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The ticket is still listed after insertion, since its end time is in the future even
        // though its start has passed.
        db.insertTicket(museum, 0, 1234);
        assertEquals(1, db.getTicketsByUserId(1234).size());
    }

    @Test
    public void loginFormMessages() {
        HomeActivity home = myTickets();
        // Empty and incomplete emails fail before the password is checked; a missing password
        // comes next, and a wrong one gets the server's message.
        login(home, "", "");
        clickOk(home.getString(R.string.type_correct_email_to_login));
        login(home, "jan.kowalski@", "haslo123");
        clickOk(home.getString(R.string.type_correct_email_to_login));
        login(home, "jan.kowalski@example.com", "");
        clickOk(home.getString(R.string.type_password_to_login));
        login(home, "jan.kowalski@example.com", "zlehaslo");
        clickOk("Nieprawidłowy adres e-mail lub hasło");
        assertFalse(LoginManager.isLogged());
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void expiredSessionLogsOut() {
        LoginManager.login(999); // a user the stand-in doesn't know
        HomeActivity home = myTickets();
        // User 999 is unknown to the server, so opening the tab shows the session-expired dialog
        // and logs out.
        clickOk("Sesja wygasła");
        assertFalse(LoginManager.isLogged());
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void forgottenPassword() {
        HomeActivity home = myTickets();
        LinearLayout form = home.findViewById(R.id.login_layout);
        // The help view is found by position, the second child of the form's third child, so
        // changes to the layout's order break this test.
        View help = ((LinearLayout) form.getChildAt(2)).getChildAt(1);
        String[] emails = {"jan.kowalski@", "nikt@example.com", "jan.kowalski@example.com"};
        String[] answers = {home.getString(R.string.enter_correct_email), "Nie znaleziono konta",
                "Instrukcja zmiany hasła została wysłana na adres jan.kowalski@example.com"};
        // Each round opens the help again: a malformed email, an unknown one and a known one, each
        // with its own answer.
        for (int i = 0; i < emails.length; i++) {
            help.performClick();
            clickOk(home.getString(R.string.login_how_to_info)); // "Nie pamiętam hasła"
            Dialog input = dialog(home.getString(R.string.password_reset_message));
            ((EditText) input.findViewById(R.id.inputEditText)).setText(emails[i]);
            input.findViewById(R.id.confirm_buton).performClick();
            clickOk(answers[i]);
        }
    }

    // ---- settings

    @Test
    public void typesAndSellerSavedAndUsedByTheNextSearch() {
        HomeActivity home = home();
        ActivityController<SettingsActivity> controller = settings(home);
        SettingsActivity settings = controller.get();
        Spinner sellers = settings.findViewById(R.id.edit_text_seller_name);
        // The sellers load in the background; 3 entries, and the one at index 1 is chosen.
        waitFor("the sellers", () -> sellers.getAdapter().getCount() == 3);
        assertEquals("Filharmonia Miejska", sellers.getAdapter().getItem(1));
        sellers.setSelection(1);
        idle();
        LinearLayout types = settings.findViewById(R.id.types_container);
        // With nothing saved, all 17 type rows start switched on.
        assertEquals(17, types.getChildCount());
        for (int i = 0; i < types.getChildCount(); i++) {
            CompoundButton sw = types.getChildAt(i).findViewById(R.id.switch_type);
            assertTrue(sw.isChecked());
            // only Opera (14) and Teatr (1)
            String name = ((TextView) types.getChildAt(i).findViewById(R.id.label)).getText().toString();
            sw.setChecked(name.equals("Opera") || name.equals("Teatr"));
        }
        // Finishing and then running pause, stop and destroy makes Settings save and set the
        // result that FILTERS_CHANGED is read from.
        settings.finish();
        controller.pause().stop().destroy();
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra(SettingsActivity.FILTERS_CHANGED, false));
        // Delivering that result to Home as if Settings returned makes it search again.
        shadowOf(home).receiveResult(new Intent(home, SettingsActivity.class), Activity.RESULT_OK, result);

        // seller 57 and types 14 or 1: "Straszny dwór" only ("Zemsta", type 1, is seller 12's)
        ListView list = home.eventsList.getView().findViewById(R.id.events_list);
        // The wait goes on until a real Event is at position 0, not just the footer row.
        waitFor("the search", () -> list.getAdapter().getCount() > list.getFooterViewsCount()
                && list.getItemAtPosition(0) instanceof Event);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Straszny dwór", ((Event) list.getItemAtPosition(0)).title);
    }

    @Test
    public void hintsOnceOrAlways() {
        home();
        // The first launch starts HintActivity; the next launch starts none, since hints show
        // once.
        assertNotNull("first run shows the hint", started(HintActivity.class));
        home();
        assertEquals(null, started(HintActivity.class));

        SettingsActivity settings = settings(home()).get();
        View row = settings.findViewById(R.id.hint_setting);
        TextView label = row.findViewById(R.id.label_switch_row);
        assertEquals(settings.getString(R.string.label_show_hints_once), label.getText().toString());
        ((CompoundButton) row.findViewById(R.id.switch_type)).setChecked(true);
        assertEquals(settings.getString(R.string.label_show_hints_always), label.getText().toString());
        home();
        assertNotNull("shown again", started(HintActivity.class));
    }

    @Test
    public void updateAccount() {
        LoginManager.login(1234);
        SettingsActivity settings = settings(home()).get();
        settings.findViewById(R.id.button_update_account).performClick();
        Intent intent = started(UpdateAccountActivity.class);
        assertNotNull(intent);
        UpdateAccountActivity update = Robolectric.buildActivity(UpdateAccountActivity.class, intent).setup().get();
        // The account data loads in the background, so the email field is waited on.
        waitFor("the user's data", () -> text(update, R.id.editTextEmail).equals("jan.kowalski@example.com"));
        assertEquals("600100200", text(update, R.id.editTextPhone));

        // Validation order: a short password, then a repeat that does not match (which clears the
        // repeat field), then a bad phone number.
        type(update, R.id.editTextPassword, "abc");
        update.okClick(null);
        clickOk(update.getString(R.string.type_correct_password_to_sign_up));
        type(update, R.id.editTextPassword, "nowe1234");
        type(update, R.id.editTextPassword2, "nowe4321");
        update.okClick(null);
        clickOk(update.getString(R.string.type_correct_repeated_password));
        assertEquals("", text(update, R.id.editTextPassword2));
        type(update, R.id.editTextPassword2, "nowe1234");
        type(update, R.id.editTextPhone, "12345");
        update.okClick(null);
        clickOk(update.getString(R.string.type_correct_number));

        type(update, R.id.editTextPhone, "+48 600 700 800");
        update.okClick(null);
        // A successful update clears the password field; a reopened screen reads the new phone
        // back from the server.
        clickOk(update.getString(R.string.data_updated));
        assertEquals("", text(update, R.id.editTextPassword));
        UpdateAccountActivity reopened = Robolectric.buildActivity(UpdateAccountActivity.class, intent).setup().get();
        waitFor("the new phone", () -> text(reopened, R.id.editTextPhone).equals("+48 600 700 800"));

        // a session the stand-in doesn't know: logged out, closed with 225 (closes Settings too)
        LoginManager.login(999);
        UpdateAccountActivity expired = Robolectric.buildActivity(UpdateAccountActivity.class, intent).setup().get();
        clickOk("Sesja wygasła");
        assertFalse(LoginManager.isLogged());
        assertTrue(expired.isFinishing());
        assertEquals(SettingsActivity.UPDATE_DATA_ACTIVITY, shadowOf(expired).getResultCode());

        // the app closing from the account screen (22013) is passed on by Settings unchanged
        shadowOf(settings).receiveResult(intent, HomeActivity.EXIT_APP_RESULT_CODE, null);
        assertTrue(settings.isFinishing());
        assertEquals(HomeActivity.EXIT_APP_RESULT_CODE, shadowOf(settings).getResultCode());
    }
}
