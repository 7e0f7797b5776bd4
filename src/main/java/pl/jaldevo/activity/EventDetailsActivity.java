/*
 * Takes one Event from the saved state or the launch intent and fills the details layout from it.
 * It starts an image load whose completion hides the progress view through onImageLoaded.
 * onSaveInstanceState stores the event again so a recreated screen shows the same object. The
 * options menu shows and toggles the favourite state kept by FavoriteEventsManager. Child screens
 * are started for a result so the exit code can travel back through here.
 */
package pl.jaldevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvito.image.ImageManager;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.utils.AnswersLogger;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.FavoriteEventsManager;
import pl.jaldevo.utils.FontUtils;
import pl.jaldevo.utils.MapsUtils;
import pl.jaldevo.utils.ShareUtils;

/**
 * Details of one event (extra "event"), opened from the events list and from the favourites.
 * Buy opens the seat selection, Map opens EventMapActivity in EVENT mode; the menu toggles the
 * favourite mark and shares the event's address.
 */
public class EventDetailsActivity extends AppCompatActivity implements ImageManager.OnImageLoadedListener
{
  /**
   * Used both as the intent extra key and as the saved-state key.
   */
  public static final String EVENT = "event";

  /**
   * Non-null from the end of onCreate on; every fill and click method relies on that.
   */
  private Event mEvent;

  private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener()
  {

    @Override
    public void onGetVersionSuccess(GetVersionResult result)
    {
      CheckVersionUtil.checkVersion(EventDetailsActivity.this);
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
    // After recreation the saved copy is used instead of the intent extra.
    if (savedInstanceState != null)
    {
      mEvent = (Event) savedInstanceState.getSerializable(EVENT);
    }
    else
    {
      mEvent = (Event) getIntent().getSerializableExtra(EVENT);
    }
    // With no event the screen closes before inflating its layout, so no later method runs with a
    // null event.
    if (mEvent == null)
    {
      finish();
      return;
    }
    setContentView(R.layout.activity_event_details);
    setTitle(R.string.event_details_title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    FontUtils.setFont((ViewGroup) findViewById(R.id.parent), App.FONT_HELVETICA_NEUE);
    fillEventInfo();
    // Runs on each creation, recreation after a configuration change included.
    AnswersLogger.logEventDetails(String.valueOf(mEvent.repertoireId), mEvent.title);

    // Looks up the platform's own action bar title by name; 0 means no such resource exists, and
    // the view itself may still be missing, so both cases are checked.
    int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
    if (titleId != 0)
    {
      TextView title = (TextView) findViewById(titleId);
      if (title != null)
      {
        title.setTypeface(App.getCustomMediumTf());
      }
    }
  }

  private void fillEventInfo()
  {
    // The colour strip and the title colour both come from the event's type, through the same
    // provider.
    findViewById(R.id.event_colour_layout).setBackgroundDrawable(EventTypeDrawableProvider.getInstance().getEventTypeDrawable(mEvent));

    TextView title = (TextView) findViewById(R.id.event_name);
    title.setText(mEvent.title);
    title.setTypeface(App.getCustomBoldTf());
    title.setTextColor(EventTypeDrawableProvider.getInstance().getTypeColor(mEvent));

    ((TextView) findViewById(R.id.event_datetime)).setText(mEvent.getDateTimeString());

    TextView placeName = (TextView) findViewById(R.id.event_place_name);
    // The room name is preferred; the seller name is used when the room name is null or empty.
    placeName.setText(TextUtils.isEmpty(mEvent.roomName) ? mEvent.sellerName : mEvent.roomName);
    placeName.setTypeface(App.getCustomBoldTf());

    ((TextView) findViewById(R.id.event_adress)).setText(getAddressText());

    findViewById(R.id.event_discount).setVisibility(mEvent.hasDiscount() ? View.VISIBLE : View.GONE);

    TextView description = (TextView) findViewById(R.id.event_description);
    // An empty description hides the view; otherwise the text is parsed as HTML so its markup
    // renders.
    if (TextUtils.isEmpty(mEvent.titleDescription))
    {
      description.setVisibility(View.GONE);
    }
    else
    {
      description.setText(Html.fromHtml(mEvent.titleDescription));
    }

    ImageView image = (ImageView) findViewById(R.id.event_image);
    // With no image address the image view is hidden and the callback is called directly, because
    // no load will ever report back.
    if (TextUtils.isEmpty(mEvent.eventImageUrl))
    {
      image.setVisibility(View.GONE);
      onImageLoaded();
    }
    else
    {
      // Spaces are encoded as %20 before use as a URL. A bitmap already in memory calls
      // onImageLoaded at once; otherwise it runs after the background load, and not at all if
      // decoding returns null.
      ImageManager.getInstance().loadImage(image, mEvent.eventImageUrl.replaceAll(" ", "%20"), this);
    }

    // The map button is shown only when the event's coordinates can be read.
    if (MapsUtils.getGeoPoint(mEvent.googleMaps) == null)
    {
      // The button is removed when the map data parses to no point.
      findViewById(R.id.button_map).setVisibility(View.GONE);
    }
  }

  /**
   * The event's own address, else the room's address with its post code and city.
   */
  private String getAddressText()
  {
    // A non-empty event address wins outright. Example: adress empty, roomAddress "Main St 1",
    // roomPostCode "00-001", roomCity null gives "Main St 1, 00-001".
    if (!TextUtils.isEmpty(mEvent.adress))
    {
      return mEvent.adress;
    }
    StringBuilder sb = new StringBuilder();
    if (!TextUtils.isEmpty(mEvent.roomAddress))
    {
      sb.append(mEvent.roomAddress);
    }
    // Null parts become empty and trim drops the joining space, so a post code alone or a city
    // alone leaves no stray space; if both are missing the result is empty.
    String city = ((mEvent.roomPostCode == null ? "" : mEvent.roomPostCode) + " " + (mEvent.roomCity == null ? "" : mEvent.roomCity)).trim();
    if (city.length() > 0)
    {
      // The comma is added only when a street is already in the builder.
      sb.append(sb.length() > 0 ? ", " : "").append(city);
    }
    return sb.toString();
  }

  @Override
  public void onImageLoaded()
  {
    // Runs on the main thread, either from fillEventInfo or from ImageManager's post-execute step.
    findViewById(R.id.event_image_progress).setVisibility(View.GONE);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Written under the same key onCreate reads it back from.
    outState.putSerializable(EVENT, mEvent);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    App.setContext(this);
    VersionProvider.getInstance().setListener(mOnVersionListener);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_event_details, menu);
    // The icon and title start from the manager's current state for this event.
    updateFavoriteItem(menu.findItem(R.id.menu_item_favorite), FavoriteEventsManager.getInstance().checkEvent(mEvent));
    return super.onCreateOptionsMenu(menu);
  }

  private void updateFavoriteItem(MenuItem item, boolean favorite)
  {
    // The same helper serves menu creation and every toggle, so icon and title always change
    // together.
    item.setIcon(favorite ? R.drawable.ic_star_1 : android.R.drawable.btn_star_big_off);
    item.setTitle(favorite ? R.string.event_details_favorite_remove : R.string.event_details_favorite_add);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home)
    {
      finish();
      return true;
    }
    else if (itemId == R.id.menu_item_favorite)
    {
      // The new state returned by toggleEvent drives the item, so the menu shows the result of the
      // toggle.
      updateFavoriteItem(item, FavoriteEventsManager.getInstance().toggleEvent(mEvent));
      return true;
    }
    else if (itemId == R.id.menu_item_share)
    {
      // Shares the event title and its page address through the system chooser.
      startActivity(Intent.createChooser(ShareUtils.createShareIntent(mEvent.title, mEvent.eventUrl), getString(R.string.event_details_share)));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void onBuyClicked(View v)
  {
    // Request code 0 is used for every child; only the result code is looked at on return.
    startActivityForResult(SelectTicketsActivity.createIntent(this, mEvent), 0);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public void onMapClicked(View v)
  {
    Intent intent = new Intent(this, EventMapActivity.class);
    intent.putExtra(EventMapActivity.MAP_TYPE, EventMapActivity.EVENT);
    intent.putExtra(EventMapActivity.EVENT_INFO, mEvent);
    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  @Override
  public void finish()
  {
    // Every way out, the up button included, gets the closing slide animation.
    super.finish();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Seat selection, the map and any screen they open can send the exit code, which is forwarded
    // to the caller here.
    if (resultCode == HomeActivity.EXIT_APP_RESULT_CODE)
    {
      setResult(HomeActivity.EXIT_APP_RESULT_CODE);
      finish();
    }
  }
}
