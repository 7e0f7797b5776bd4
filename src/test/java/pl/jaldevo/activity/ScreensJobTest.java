/*
 * Four tests each open a screen from the screen that calls it, take the Intent Robolectric
 * recorded, build the target activity from it, and check what the screen shows and which screens
 * its buttons start. The data comes from TicketServiceStub, which is started and stopped for each
 * test, or from local storage for push messages. The tickets test first buys a ticket directly
 * through WebServiceClient calls so the list has a row. Each test ends by drawing its screen to a
 * PNG under target.
 */
package pl.jaldevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldevo.TestSupport.png;
import static pl.jaldevo.TestSupport.started;
import static pl.jaldevo.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import pl.jaldevo.App;
import pl.jaldevo.LoginManager;
import pl.jaldevo.R;
import pl.jaldevo.model.DrawerMenuItem;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.PushMessage;
import pl.jaldevo.model.SavedPushMessages;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.model.apiinput.TrnConfirmInput;
import pl.jaldevo.utils.FavoriteEventsManager;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.MapsUtils;
import pl.jaldevo.utils.WebServiceClient;
import stubs.server.TicketServiceStub;

/**
 * Each of the four detail screens, started from its caller (events list, tickets list, drawer,
 * messages list), doing its job; the data comes from the stand-in web service. Each test also
 * draws its screen to target/<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensJobTest
{
  /**
   * The account the ticket is bought for and logged in as; it is also part of the purchase
   * checksum.
   */
  private static final int USER_ID = 1234;

  @Before
  public void setUp()
  {
    TicketServiceStub.start();
  }

  @After
  public void tearDown()
  {
    TicketServiceStub.stop();
  }

  @Test
  public void eventsListRowOpensDetailsWhoseBuyOpensSeatSelection() throws Exception
  {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // Pressing search starts the asynchronous download; the wait below holds until the adapter has
    // more rows than its footers.
    home.eventsList.getView().findViewById(R.id.button_search).performClick();
    final ListView list = (ListView) home.eventsList.getView().findViewById(R.id.events_list);
    waitFor("the stand-in's data", () -> list.getAdapter().getCount() > list.getFooterViewsCount());

    int position = -1;
    // Footer rows are skipped; if several rows have the title, the last one is chosen, and -1
    // means none.
    for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
    {
      if ("Koncert Noworoczny".equals(((Event) list.getItemAtPosition(i)).title))
      {
        position = i;
      }
    }
    assertTrue("the stand-in's event is in the list", position >= 0);
    // A freshly built row view is passed, and the position doubles as the item id.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

    Intent details = started(EventDetailsActivity.class);
    assertNotNull("a row opens EventDetailsActivity", details);
    Event event = (Event) details.getSerializableExtra("event");
    assertEquals(81234, event.repertoireId);

    final EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get();
    assertEquals("Koncert Noworoczny", text(activity, R.id.event_name));
    // The discount badge is expected to be shown for this event.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.event_discount).getVisibility());

    activity.findViewById(R.id.button_buy_ticket).performClick();
    Intent buy = started(SelectTicketsActivity.class);
    assertNotNull("buy opens the seat selection", buy);
    // The buy Intent carries the Event under the key "rep_id".
    assertEquals(81234, ((Event) buy.getSerializableExtra("rep_id")).repertoireId);

    activity.findViewById(R.id.button_map).performClick();
    Intent map = started(EventMapActivity.class);
    assertNotNull("map opens EventMapActivity", map);
    assertEquals(EventMapActivity.EVENT, map.getIntExtra(EventMapActivity.MAP_TYPE, -1));
    assertEquals(81234, ((Event) map.getSerializableExtra(EventMapActivity.EVENT_INFO)).repertoireId);

    // Removing the event first makes the star click always an add, whatever earlier runs left in
    // the favourites.
    FavoriteEventsManager.getInstance().removeEvent(event);
    assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_favorite));
    assertTrue("the star adds the event to the favourites", FavoriteEventsManager.getInstance().checkEvent(event));

    // Waits until the event image has loaded so the screenshot shows it.
    waitFor("the event image", () -> activity.findViewById(R.id.event_image_progress).getVisibility() == View.GONE);
    png(activity, "event_details.png");
  }

  @Test
  public void ticketsListRowOpensTicketWhoseQrDecodesToItsCode() throws Exception
  {
    // The ticket must exist on the server before the list downloads, and the list loads for the
    // logged-in user.
    buyTicketAtStandIn();
    LoginManager.login(USER_ID);

    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // What the "my tickets" page does when selected (Robolectric's TabHost shadow has no tab
    // views for HomeActivity's tab listener, so the pager is not switched here).
    home.ticketsList.showMyTickets();
    final ListView list = (ListView) home.ticketsList.getView().findViewById(R.id.tickets_list);
    waitFor("the stand-in's data", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());

    // Header rows come first, so the first ticket is at the header count.
    int position = list.getHeaderViewsCount();
    Ticket listed = (Ticket) list.getItemAtPosition(position);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

    Intent intent = started(TicketDetailsActivity.class);
    assertNotNull("a row opens TicketDetailsActivity", intent);
    Ticket ticket = (Ticket) intent.getSerializableExtra("ticket");
    assertEquals(listed.qrCode, ticket.qrCode);

    TicketDetailsActivity activity = Robolectric.buildActivity(TicketDetailsActivity.class, intent).setup().get();
    assertEquals("Straszny dwór", text(activity, R.id.event_name));
    // The first opening of a ticket also starts HintActivity with the ticket hint layout.
    Intent hint = started(HintActivity.class);
    assertNotNull("the ticket hint is shown the first time", hint);
    assertEquals(R.layout.hint_layout_ticket, hint.getIntExtra(HintActivity.HINT_LAYOUT_ID, 0));

    // The QR bitmap's pixels are decoded with ZXing; decode throws if no code is found, so the
    // decoded text must equal the ticket's code.
    Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ticket_qr)).getDrawable()).getBitmap();
    int w = qr.getWidth();
    int h = qr.getHeight();
    int[] pixels = new int[w * h];
    qr.getPixels(pixels, 0, w, 0, 0, w, h);
    String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    assertEquals(ticket.qrCode, decoded);

    activity.findViewById(R.id.button_map).performClick();
    Intent map = started(EventMapActivity.class);
    assertNotNull("map opens EventMapActivity", map);
    assertEquals(EventMapActivity.TICKET, map.getIntExtra(EventMapActivity.MAP_TYPE, -1));

    png(activity, "ticket_details.png");
    // Logs out because this class's setUp does not, so later tests start logged out.
    LoginManager.logout();
  }

  @Test
  public void drawerContactItemOpensContact() throws Exception
  {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    ListView drawer = (ListView) home.findViewById(R.id.listview_drawer);
    int position = -1;
    // Finds the contact entry by its label resource; -1 means it is missing.
    for (int i = 0; i < drawer.getAdapter().getCount(); i++)
    {
      if (((DrawerMenuItem) drawer.getAdapter().getItem(i)).getLabelRes() == R.string.navigation_drawer_contact)
      {
        position = i;
      }
    }
    assertTrue(position >= 0);
    drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);

    Intent intent = started(ContactActivity.class);
    assertNotNull("the drawer's contact item opens ContactActivity", intent);

    ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
    assertEquals("Kasa biletowa", text(activity, R.id.contact_name));
    assertTrue(text(activity, R.id.contact_address).contains("ul. Przykładowa 10"));

    activity.findViewById(R.id.button_map).performClick();
    Intent map = started(EventMapActivity.class);
    assertNotNull("map opens EventMapActivity", map);
    assertEquals(EventMapActivity.CONTACT, map.getIntExtra(EventMapActivity.MAP_TYPE, -1));
    // The map Intent's navigation info must parse as a "lat,lng" position.
    assertNotNull("the venue's position reads as lat,lng",
        MapsUtils.getGeoPoint(map.getStringExtra(EventMapActivity.NAVIGATION_INFO)));

    png(activity, "contact.png");
  }

  @Test
  public void messagesRowOpensMessage() throws Exception
  {
    String text = "Zapraszamy na Koncert Noworoczny! Bilety na wybrane miejsca kupisz w aplikacji w promocyjnej cenie do końca tygodnia.";
    // Stores a message as an incoming push Intent would, with message text and aid extras; the
    // list then holds just this one message.
    SavedPushMessages.addFromIntent(App.getContext(), new Intent().putExtra("message", text).putExtra("aid", "81234"));

    MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
    ListView list = (ListView) messages.findViewById(R.id.list);
    assertEquals(1, list.getAdapter().getCount());
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

    Intent intent = started(PushMessageActivity.class);
    assertNotNull("a row opens PushMessageActivity", intent);

    PushMessageActivity activity = Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
    assertEquals(text, text(activity, R.id.push_message_text));
    PushMessage message = (PushMessage) intent.getSerializableExtra(PushMessageActivity.PUSH_MESSAGE);
    // The time shown is the stored message's getLongTimeString.
    assertEquals(message.getLongTimeString(), text(activity, R.id.push_message_time));

    png(activity, "push_message.png");
  }

  /**
   * One seat of "Straszny dwór" for the seeded user, bought at the stand-in: registered, marked
   * paid (only a test can do that) and confirmed, so getTicket lists it.
   */
  @SuppressWarnings("unchecked")
  private static void buyTicketAtStandIn() throws Exception
  {
    // Builds the trnRegisterManual request by hand: one seat in section 101, one section, one
    // ticket, no code, channel 1.
    String mobileId = App.getMobileId();
    JSONObject ticket = new JSONObject();
    ticket.put("sm_id", "5005");
    ticket.put("ocw_id", "31");
    ticket.put("count", 1);
    ticket.put("seat_type", 1);
    JSONArray tickets = new JSONArray();
    tickets.add(ticket);
    JSONArray sections = new JSONArray();
    sections.add("101");
    JSONObject cart = new JSONObject();
    cart.put("mobile_id", mobileId);
    // String concatenation joins the parts: with a mobile id M it hashes "M" + "1234" + "81240" +
    // "1" + "1" + "" + "1", that is M followed by "123481240111".
    cart.put("checksum", WebServiceClient.getChecksumFromInput(WebServiceClient.getMD5Hash(
        mobileId + USER_ID + 81240 + sections.size() + tickets.size() + "" + 1)));
    cart.put("uzm_id", USER_ID);
    cart.put("re_id", 81240);
    cart.put("ss_id", sections);
    cart.put("tickets", tickets);
    cart.put("code", "");
    cart.put("channel", 1);
    String reply = WebServiceClient.doPost(cart.toJSONString(), "trnRegisterManual");
    // The reply's result.info.session_id identifies the reservation for markPaid and trnConfirm.
    String sessionId = new org.json.JSONObject(reply).getJSONObject("result").getJSONObject("info").getString("session_id");
    assertTrue(TicketServiceStub.markPaid(sessionId));
    // Once the session is marked paid, trnConfirm must report success, so getTicket then lists the
    // ticket.
    assertTrue(JsonParser.parseTrnConfirmResult(
        WebServiceClient.doPost(new TrnConfirmInput(USER_ID, sessionId).toJson(), "trnConfirm")));
  }

  private static String text(Activity activity, int id)
  {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
