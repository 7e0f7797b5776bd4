/*
 * Reads one Ticket from the launch intent and builds the screen in steps. fillTicketInfo sets the
 * text lines and adds one row per place. showQrCode turns qrCode into a square bitmap sized to the
 * display. The map button is hidden when the ticket's map data gives no point. A hint is shown
 * after the layout is filled. Optional values go through setTextOrHide, so a missing value removes
 * its line instead of leaving it blank.
 */
package pl.jaldevo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.jalvito.util.LogUtil;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.PlaceDescription;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.FontUtils;
import pl.jaldevo.utils.MapsUtils;

/**
 * One bought ticket (extra "ticket"): the event, its places and the ticket's qr_code drawn as a QR
 * image to show at the entrance. Map opens EventMapActivity in TICKET mode.
 */
public class TicketDetailsActivity extends AppCompatActivity
{
  public static final String TICKET = "ticket";

  /**
   * Taken only from the intent and never saved, so each recreation reads the extra again.
   */
  private Ticket mTicket;

  private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener()
  {

    @Override
    public void onGetVersionSuccess(GetVersionResult result)
    {
      CheckVersionUtil.checkVersion(TicketDetailsActivity.this);
    }

    @Override
    public void onGetVersionError(Exception e)
    {
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mTicket = (Ticket) getIntent().getSerializableExtra(TICKET);
    // Closing before setContentView keeps the fill methods from running with a null ticket.
    if (mTicket == null)
    {
      finish();
      return;
    }
    setContentView(R.layout.activity_ticket_details);
    setTitle(R.string.ticket_details_title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    FontUtils.setFont((ViewGroup) findViewById(R.id.parent), App.FONT_HELVETICA_NEUE);
    fillTicketInfo();
    showQrCode();
    if (MapsUtils.getGeoPoint(mTicket.googleMaps) == null)
    {
      findViewById(R.id.button_map).setVisibility(View.GONE);
    }
    HintActivity.showHint(this, R.layout.hint_layout_ticket);
  }

  private void fillTicketInfo()
  {
    // Colour strip and title colour are chosen from the ticket's event type, as on the event
    // details screen.
    findViewById(R.id.event_colour_layout).setBackgroundDrawable(EventTypeDrawableProvider.getInstance().getEventTypeDrawable(mTicket));

    TextView title = (TextView) findViewById(R.id.event_name);
    title.setText(mTicket.title);
    title.setTypeface(App.getCustomBoldTf());
    title.setTextColor(EventTypeDrawableProvider.getInstance().getTypeColor(mTicket));

    ((TextView) findViewById(R.id.event_datetime)).setText(mTicket.getDateTimeString());

    TextView placeName = (TextView) findViewById(R.id.event_place_name);
    // The room name is preferred, the seller name shown when it is null or empty.
    placeName.setText(TextUtils.isEmpty(mTicket.roomName) ? mTicket.sellerName : mTicket.roomName);
    placeName.setTypeface(App.getCustomBoldTf());

    setTextOrHide(R.id.event_adress, mTicket.address);
    // Optional lines pass null to hide themselves: an empty section name hides the section line.
    setTextOrHide(R.id.ticket_section, TextUtils.isEmpty(mTicket.sectionName) ? null
        : getString(R.string.ticket_details_section, mTicket.sectionName));
    // A count of zero or less hides the line; otherwise the number goes into the format string.
    setTextOrHide(R.id.ticket_count, mTicket.numberTicket <= 0 ? null
        : getString(R.string.ticket_details_count, mTicket.numberTicket));
    setTextOrHide(R.id.ticket_price, TextUtils.isEmpty(mTicket.optionPricing) ? null
        : getString(R.string.ticket_details_price, mTicket.optionPricing));
    // The free-text description is shown as given, or hidden when empty.
    setTextOrHide(R.id.ticket_description, mTicket.additionalDescription);

    // One line per place: "description (section), price variant, count"
    LinearLayout places = (LinearLayout) findViewById(R.id.ticket_places);
    // Each place becomes one row. Example: description "Row 5, seat 12", section "Balcony",
    // variant "Normal", count 2 gives "Row 5, seat 12 (Balcony), Normal, x2".
    for (PlaceDescription place : mTicket.getPlacesDescriptions().getAllPlaces())
    {
      StringBuilder sb = new StringBuilder();
      sb.append(place.isEmpty() ? "" : place.getPlaceDescription());
      if (!TextUtils.isEmpty(place.getSectionName()))
      {
        // The section goes in brackets only after a description; on its own it is written bare.
        sb.append(sb.length() > 0 ? " (" + place.getSectionName() + ")" : place.getSectionName());
      }
      if (!TextUtils.isEmpty(place.getPriceVariant()))
      {
        sb.append(", ").append(place.getPriceVariant());
      }
      // A count of 1 or less adds no multiplier.
      if (place.getCount() > 1)
      {
        sb.append(", x").append(place.getCount());
      }
      TextView row = new TextView(this);
      row.setText(sb.toString());
      // setTextSize with one argument is in sp, and the colour is opaque dark grey in ARGB.
      row.setTextSize(15);
      row.setTextColor(0xff333333);
      row.setTypeface(App.FONT_HELVETICA_NEUE);
      places.addView(row);
    }
    // With no rows added the places heading is hidden as well.
    if (places.getChildCount() == 0)
    {
      findViewById(R.id.ticket_places_label).setVisibility(View.GONE);
    }
  }

  private void setTextOrHide(int viewId, String text)
  {
    TextView view = (TextView) findViewById(viewId);
    // Both empty text and the literal string "null" hide the view.
    if (TextUtils.isEmpty(text) || "null".equals(text))
    {
      view.setVisibility(View.GONE);
    }
    else
    {
      view.setText(text);
    }
  }

  /**
   * The QR image is square, 70% of the shorter side of the screen.
   */
  private void showQrCode()
  {
    ImageView qrView = (ImageView) findViewById(R.id.ticket_qr);
    // Example: a 1080 x 1920 display gives min 1080, times 0.7 is 756 px a side, and the cast
    // drops any fraction.
    int size = (int) (Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 0.7f);
    try
    {
      // Width and height are the same size, so the code is drawn square.
      Bitmap qr = new BarcodeEncoder().encodeBitmap(mTicket.qrCode, BarcodeFormat.QR_CODE, size, size);
      qrView.setImageBitmap(qr);
    }
    catch (Exception e)
    {
      // An encoding failure is logged and the QR view hidden, so the rest of the screen still
      // shows.
      LogUtil.logE(e);
      qrView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    App.setContext(this);
    VersionProvider.getInstance().setListener(mOnVersionListener);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void onMapClicked(View v)
  {
    Intent intent = new Intent(this, EventMapActivity.class);
    intent.putExtra(EventMapActivity.MAP_TYPE, EventMapActivity.TICKET);
    // The whole Ticket is passed on, so the map screen gets the same object this screen read.
    intent.putExtra(EventMapActivity.TICKET_INFO, mTicket);
    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  @Override
  public void finish()
  {
    super.finish();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // An exit code from the map screen is forwarded up the stack and this screen closes.
    if (resultCode == HomeActivity.EXIT_APP_RESULT_CODE)
    {
      setResult(HomeActivity.EXIT_APP_RESULT_CODE);
      finish();
    }
  }
}
