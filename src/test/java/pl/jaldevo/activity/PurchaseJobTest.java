/*
 * Runs the ticket purchase in Robolectric against TicketServiceStub, which is started before and
 * stopped after each test, with LoginManager logged out at the start. Robolectric only records the
 * activities a screen starts, so each step reads the recorded Intent and builds the next screen
 * from it by hand, while private fields such as roomModel and sessionId are read by reflection.
 * The seat selection and cart screens share one cart through App.getTicketsCart(), so changes made
 * on either screen show on the other. The first test covers seats, cart edits, promo code, login,
 * an unpaid and then a paid payment, and the ticket; the others cover registration with terms, and
 * an expired session meeting a seat reserved meanwhile.
 */
package pl.jaldevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldevo.TestSupport.clickOk;
import static pl.jaldevo.TestSupport.dialog;
import static pl.jaldevo.TestSupport.find;
import static pl.jaldevo.TestSupport.idle;
import static pl.jaldevo.TestSupport.png;
import static pl.jaldevo.TestSupport.started;
import static pl.jaldevo.TestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.jaldevo.App;
import pl.jaldevo.LoginManager;
import pl.jaldevo.R;
import pl.jaldevo.activity.js.JavaScriptInterface;
import pl.jaldevo.database.DatabaseHelper;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.model.apiinput.RegisterUser;
import pl.jaldevo.model.room.NotNumberedSection;
import pl.jaldevo.model.room.RoomElement;
import pl.jaldevo.model.room.RoomViewModel;
import pl.jaldevo.model.room.Seat;
import pl.jaldevo.model.room.Section;
import pl.jaldevo.model.room.SectionInterface;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.utils.P24CustomUtil;
import pl.jaldevo.utils.PropertiesUtil;
import pl.jaldevo.utils.WebServiceClient;
import pl.jaldevo.view.ManualSeatSelectionView;
import stubs.server.TicketServiceStub;

/**
 * The purchase job against the stand-in server: event details, seat selection, the cart, login or
 * registration, the reservation, the payment page's bridge, the confirmation and the ticket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseJobTest {

    /**
     * Id of a numbered Seat looked up in the downloaded room model; the first test ends with it
     * sold and the third has another user reserve it first.
     */
    private static final int SEAT_ID = 5005;
    /**
     * The event handed to EventDetailsActivity; its start is three days ahead at 19:00 local time,
     * turned into epoch seconds and narrowed to int, and its images point at
     * TicketServiceStub.BASE_URL. Its first number reappears in the bought ticket's QR code prefix
     * checked below.
     */
    private static final Event EVENT = new Event(81234, 57, "Filharmonia Miejska",
            (int) LocalDate.now().plusDays(3).atTime(19, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), "Koncert Noworoczny", "<p>Gala</p>",
            "53.1265,23.1590", "ul. Odeska 1, 15-420 Białystok", "Sala Koncertowa", "ul. Odeska 1", "15-420",
            "Białystok", 2, 4410, "https://tickets-portal.example/events/koncert-noworoczny/57/4410", "",
            TicketServiceStub.BASE_URL + "/images/event_concert.png", TicketServiceStub.BASE_URL + "/images/event_concert.png",
            0, "0", "0", 1);

    /**
     * Each test gets a fresh server and no logged-in user, so the first two tests must log in or
     * register through the cart's form and the third logs in by itself.
     */
    @Before
    public void setUp() {
        TicketServiceStub.start();
        LoginManager.logout();
    }

    @After
    public void tearDown() {
        // Pairs with start in setUp, so each test's server lives only for that test.
        TicketServiceStub.stop();
    }

    // ---- helpers

    private static Object field(Object o, String name) {
        // getDeclaredField looks only at fields declared on the object's own runtime class, not
        // its superclasses; the value may be null, which callers use as "not loaded yet".
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            // Any reflection failure, such as a wrong field name, fails the test with an unchecked
            // exception instead of returning null.
            throw new IllegalStateException(e);
        }
    }

    /** Event details, then its buy button: seat selection with the room downloaded. */
    private static ActivityController<SelectTicketsActivity> openSelection() {
        // setup() runs create, start and resume, so the details screen is live before its buy
        // handler is called.
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class)
                        .putExtra(EventDetailsActivity.EVENT, EVENT)).setup().get();
        // Calls the click handler directly; the null stands for the clicked View.
        details.onBuyClicked(null);
        // started() discards any other activities recorded before the selection screen's Intent.
        Intent intent = started(SelectTicketsActivity.class);
        assertNotNull("buy opens seat selection", intent);
        return selection(intent);
    }

    private static ActivityController<SelectTicketsActivity> selection(Intent intent) {
        // The room is downloaded asynchronously, so waitFor runs the main looper until roomModel
        // is set, failing after 20 s.
        ActivityController<SelectTicketsActivity> c = Robolectric.buildActivity(SelectTicketsActivity.class, intent).setup();
        waitFor("the room", () -> field(c.get(), "roomModel") != null);
        return c;
    }

    private static Seat seat(SelectTicketsActivity select, int id) {
        // Only numbered Section elements are searched; NotNumberedSection has no seats, and an
        // unknown id yields null.
        for (SectionInterface s : ((RoomViewModel) field(select, "roomModel")).getSectionsForView()) {
            if (s instanceof Section) {
                for (RoomElement e : ((Section) s).getElements()) {
                    if (e instanceof Seat && ((Seat) e).getId() == id) {
                        return (Seat) e;
                    }
                }
            }
        }
        return null;
    }

    /** Touches the seat in the seat view and picks the first price in its chooser. */
    private static void addSeat(SelectTicketsActivity select, int id) {
        // Calls onSeatTouched directly rather than sending touch events, then expects the price
        // chooser as the latest AlertDialog.
        ManualSeatSelectionView view = select.findViewById(R.id.manualSelectionView);
        view.onSeatTouched(seat(select, id));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("price chooser", chooser);
        // Item 0 is the first price; idle() lets the work the click posts run so the cart is
        // updated before returning.
        shadowOf(chooser).clickOnItem(0);
        idle();
    }

    /** Picks the not-numbered section in the action bar and presses + on its first price. */
    private static void addNotNumbered(SelectTicketsActivity select) {
        List<SectionInterface> sections = ((RoomViewModel) field(select, "roomModel")).getSectionsForView();
        // If several sections are not numbered, the last one is the one left selected.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i) instanceof NotNumberedSection) {
                // Selecting the action bar navigation item switches the screen to that section's
                // prices.
                select.getSupportActionBar().setSelectedNavigationItem(i);
            }
        }
        ListView variants = select.findViewById(R.id.payment_variants_container);
        // The price rows are filled in later, so the press waits until at least one row exists.
        waitFor("the not-numbered prices", () -> variants.getChildCount() > 0);
        // The inc button on the first price row adds one ticket of that price.
        variants.getChildAt(0).findViewById(R.id.inc).performClick();
        idle();
    }

    /** The cart as seat selection opens it. */
    private static ActivityController<TicketsCartActivity> openCart(SelectTicketsActivity select, Intent[] request) {
        // goToCart starts the cart for a result; its request Intent is kept in request[0] so a
        // test can later feed a result back to the selection screen.
        select.goToCart();
        request[0] = shadowOf(select).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TicketsCartActivity.class, request[0]).setup();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- tests

    @Test
    public void purchaseFromEventDetailsToTicket() throws Exception {
        // One seat plus one not-numbered ticket gives the count of 2 asserted below.
        ActivityController<SelectTicketsActivity> selection = openSelection();
        SelectTicketsActivity select = selection.get();
        addSeat(select, SEAT_ID);
        addNotNumbered(select);
        TicketsCart cart = App.getTicketsCart();
        assertEquals(2, cart.getTicketsCount());
        assertTrue(seat(select, SEAT_ID).isSelected());

        TicketsCartActivity cartScreen = openCart(select, new Intent[1]).get();
        ListView list = cartScreen.findViewById(R.id.cart_list);
        // Two sections each give a header row and a ticket row, so 4 rows; row 1 is the seat's
        // ticket.
        assertEquals("2 sections and their tickets", 4, list.getAdapter().getCount());
        assertEquals(EVENT.title, text(cartScreen, R.id.event_name));

        // remove the seat, then undo
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        // Removing the row also deselects the seat in the selection screen's room model, because
        // both screens use the same cart.
        idle();
        assertEquals(1, cart.getTicketsCount());
        assertFalse(seat(select, SEAT_ID).isSelected());
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.cart_undo).getVisibility());
        cartScreen.findViewById(R.id.cart_undo).performClick();
        idle();
        assertEquals(2, cart.getTicketsCount());
        assertTrue(seat(select, SEAT_ID).isSelected());

        // the promo code: getValueDiscount gives 25%
        int full = cart.getCartAmount();
        cartScreen.findViewById(R.id.set_code_button).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputEditText)).setText("ZIMA25");
        input.findViewById(R.id.confirm_buton).performClick();
        // The code is checked by the server asynchronously, so the test waits for hasDiscount.
        waitFor("the discount", cart::hasDiscount);
        assertEquals(Math.round(full * 0.75f), cart.getCartAmount());
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.cart_discount).getVisibility());
        assertTrue(text(cartScreen, R.id.cart_total).contains(cart.getCartAmountString(cartScreen)));
        // Written to target/cart.png once the discount row is shown.
        png(cartScreen, "cart.png");

        // buy: the login form, the reservation, then the payment page
        cartScreen.findViewById(R.id.cart_buy).performClick();
        // Logged out, buying shows the login form instead of reserving.
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.cart_buy_login).getVisibility());
        type(cartScreen, R.id.editTextEmail, "jan.kowalski@example.com");
        type(cartScreen, R.id.editTextPassword, "haslo123");
        cartScreen.findViewById(R.id.okButton).performClick();
        WebView payment = cartScreen.findViewById(R.id.cart_payment);
        waitFor("the payment page", () -> payment.getVisibility() == View.VISIBLE);
        // 1234 is the id the server gives the existing account used above.
        assertEquals(1234, LoginManager.getUserId());
        // The page is fetched again here with the same session and amount the WebView posted, so
        // the test can read the bridge call it contains.
        String sessionId = (String) field(cartScreen, "sessionId");
        String page = paymentPage(sessionId, cart.getCartAmount());
        // Captures the two numeric arguments the page passes to startAutoTransaction on the cart's
        // JavaScript interface.
        Matcher call = Pattern.compile(TicketsCartActivity.JS_INTERFACE_NAME
                + "\\.startAutoTransaction\\(\"(\\d+)\", \"(\\d+)\"\\)").matcher(page);
        assertTrue("the page calls the bridge: " + page, call.find());
        // The object the cart registered on the WebView; calling it directly does what the page's
        // script would do.
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(payment)
                .getJavascriptInterface(TicketsCartActivity.JS_INTERFACE_NAME);

        // unpaid: the stand-in's trnConfirm says false
        bridge.startAutoTransaction(call.group(1), call.group(2));
        clickOk(cartScreen.getString(R.string.ticket_processing_error));
        assertFalse(cartScreen.isFinishing());
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.cart_content).getVisibility());
        assertNull(started(HomeActivity.class));
        assertTrue(new DatabaseHelper(cartScreen).getTicketsByUserId(1234).isEmpty());

        // buying again reserves the same seats: the unpaid reservation is let go, a new payment page opens
        cartScreen.findViewById(R.id.cart_buy).performClick();
        waitFor("the new payment page", () -> payment.getVisibility() == View.VISIBLE);
        String newSession = (String) field(cartScreen, "sessionId");
        assertFalse(newSession.equals(sessionId));
        call = call.pattern().matcher(paymentPage(newSession, cart.getCartAmount()));
        assertTrue(call.find());

        // paid: confirmed, the ticket is downloaded and shown
        assertTrue(TicketServiceStub.markPaid(newSession));
        bridge.startAutoTransaction(call.group(1), call.group(2));
        waitFor("the ticket", cartScreen::isFinishing);
        // RESULT_CLOSE_SELECTION tells the selection screen to close as well.
        assertEquals(TicketsCartActivity.RESULT_CLOSE_SELECTION, shadowOf(cartScreen).getResultCode());
        Intent show = started(HomeActivity.class);
        assertNotNull(show);
        assertEquals("show_ticket", show.getAction());
        Ticket ticket = (Ticket) show.getSerializableExtra("ticket");
        // The ticket's QR code starts with the event's first number, and one ticket is then stored
        // locally for user 1234.
        assertTrue(ticket.qrCode.startsWith("TKT-81234-"));
        assertEquals(1, new DatabaseHelper(cartScreen).getTicketsByUserId(1234).size());

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // newIntent delivers the show_ticket Intent to a running home screen, which should then
        // open TicketDetailsActivity.
        home.newIntent(show);
        idle();
        Intent details = started(TicketDetailsActivity.class);
        assertNotNull("home opens the ticket", details);
        TicketDetailsActivity ticketScreen = Robolectric.buildActivity(TicketDetailsActivity.class, details).setup().get();
        assertNotNull(((ImageView) ticketScreen.findViewById(R.id.ticket_qr)).getDrawable());
        png(ticketScreen, "ticket.png");

        // the seat is sold now
        SelectTicketsActivity again = selection(SelectTicketsActivity.createIntent(RuntimeEnvironment.getApplication(), EVENT)).get();
        assertFalse(seat(again, SEAT_ID).isStatusFree());
    }

    /** The gateway's page, requested the way the cart's WebView posts it. */
    private static String paymentPage(String sessionId, int amount) throws Exception {
        String merchant = PropertiesUtil.readProperty("p24MerchantId");
        // A LinkedHashMap keeps the parameters in insertion order for the POST body.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("p24_merchant_id", merchant);
        params.put("p24_session_id", sessionId);
        params.put("p24_amount", String.valueOf(amount));
        // The signature is built by generateMD5 from session id, merchant id, amount and the
        // p24Crc property, so a wrong amount or session would change it.
        params.put("p24_sign", P24CustomUtil.generateMD5(sessionId, merchant, String.valueOf(amount),
                PropertiesUtil.readProperty("p24Crc")));
        HttpURLConnection c = (HttpURLConnection) new URL(PropertiesUtil.readProperty("p24Url")).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(P24CustomUtil.generatePostData(params).getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // response body as one string.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void registrationWithTerms() throws Exception {
        // Only a not-numbered ticket is added, so no seat is involved.
        SelectTicketsActivity select = openSelection().get();
        addNotNumbered(select);
        TicketsCartActivity cartScreen = openCart(select, new Intent[1]).get();
        // a code the server refuses: closing the error dialog clears it
        cartScreen.findViewById(R.id.set_code_button).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputEditText)).setText("LATO10");
        input.findViewById(R.id.confirm_buton).performClick();
        // The server refuses this code; pressing cancel on the error dialog clears the promo code
        // and shows the code button again.
        dialog(cartScreen.getString(R.string.server_error)).findViewById(R.id.cancel_buton).performClick();
        idle();
        assertEquals("", App.getTicketsCart().getPromoCode());
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.set_code_button).getVisibility());

        cartScreen.findViewById(R.id.cart_buy).performClick();
        // Choosing the register option shows the second password field used below.
        cartScreen.findViewById(R.id.rbRegister).performClick();
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.editTextPassword2).getVisibility());
        type(cartScreen, R.id.editTextEmail, "anna.nowak@example.com");
        type(cartScreen, R.id.editTextPassword, "tajne123");
        type(cartScreen, R.id.editTextPassword2, "tajne123");
        type(cartScreen, R.id.editTextPhone, "600 200 300");
        png(cartScreen, "buy_login.png");

        // without the terms: refused
        cartScreen.findViewById(R.id.okButton).performClick();
        // Without the terms box ticked the form refuses to submit and shows this dialog.
        clickOk(cartScreen.getString(R.string.accept_terms_required));
        // the link shows the terms from getTermsOfService; accepting ticks the box
        cartScreen.findViewById(R.id.tvTermsLink).performClick();
        // The link opens the terms text fetched from the server; confirming that dialog ticks
        // cbTerms.
        clickOk("Bilety kupione w aplikacji");
        assertTrue(((CheckBox) cartScreen.findViewById(R.id.cbTerms)).isChecked());

        cartScreen.findViewById(R.id.okButton).performClick();
        WebView payment = cartScreen.findViewById(R.id.cart_payment);
        waitFor("the payment page", () -> payment.getVisibility() == View.VISIBLE);
        // The new account gets id 1235, is logged in and its email is stored, and a reservation
        // session exists.
        assertEquals(1235, LoginManager.getUserId());
        assertEquals("anna.nowak@example.com", LoginManager.getEmail());
        assertNotNull(field(cartScreen, "sessionId"));
    }

    @Test
    public void sessionExpiredThenSeatTakenMeanwhileReloadsTheRoom() throws Exception {
        // Logs in directly, skipping the form.
        LoginManager.login(1234);
        SelectTicketsActivity select = openSelection().get();
        addSeat(select, SEAT_ID);
        Intent[] request = new Intent[1];
        TicketsCartActivity cartScreen = openCart(select, request).get();
        // someone else reserves the same seat first
        WebServiceClient.doPost(new RegisterUser("ewa@example.com", "x", "").toJson(), "registerUser");
        LoginManager.login(1235);
        // Posts the same shared cart as that other user, so seat 5005 is reserved before this
        // buyer tries.
        WebServiceClient.doPost(App.getTicketsCart().toJson(), "trnRegisterManual");
        // and this buyer's login is one the server no longer knows
        LoginManager.login(999);

        cartScreen.findViewById(R.id.cart_buy).performClick();
        clickOk("Sesja wygasła");
        // After the expired-session dialog the user is logged out and the login form is shown
        // again.
        assertFalse(LoginManager.isLogged());
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.cart_buy_login).getVisibility());
        type(cartScreen, R.id.editTextEmail, "jan.kowalski@example.com");
        type(cartScreen, R.id.editTextPassword, "haslo123");
        cartScreen.findViewById(R.id.okButton).performClick();
        // Logging in succeeds, but the seat is taken, so the reservation fails and the cart closes
        // with RESULT_RELOAD_ROOM.
        clickOk(cartScreen.getString(R.string.reservation_error_message));
        assertTrue(cartScreen.isFinishing());
        assertEquals(TicketsCartActivity.RESULT_RELOAD_ROOM, shadowOf(cartScreen).getResultCode());

        // Keeps the current room object so the wait below can tell when a new one arrives.
        Object oldRoom = field(select, "roomModel");
        // Delivers the cart's result to the selection screen through the request Intent saved by
        // openCart.
        shadowOf(select).receiveResult(request[0], TicketsCartActivity.RESULT_RELOAD_ROOM, null);
        // Compares object identity, not equality, so it waits for a newly downloaded room model.
        waitFor("the room again", () -> field(select, "roomModel") != oldRoom);
        assertFalse(seat(select, SEAT_ID).isStatusFree());
        // Reloading the room also empties the shared cart.
        assertEquals(0, App.getTicketsCart().getTicketsCount());
    }
}
