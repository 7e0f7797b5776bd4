/*
 * Shows one place on a map with a pin, for an event, a ticket or a contact address, as chosen by
 * the MAP_TYPE extra. It fills a header with the event or ticket details and, when location
 * updates are on, shows the distance from the device. onCreate reads the intent, asks for the map
 * asynchronously and then polls with a Handler until onMapReady has stored it; after that it
 * places the pin and moves the camera. mGeoPoint, set in onCreate, is shared by the location
 * listener, the map runnable and displayRoute, which builds a geo: URI for an external map app. At
 * most one of mEvent and mTicket is set, and it chooses the route label and the share intent.
 */
package pl.jaldevo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.jalvito.util.LogUtil;
import com.jalvito.utils.location.LocationExecutorListener;
import com.jalvito.utils.location.LocationUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.FontUtils;
import pl.jaldevo.utils.MapsUtils;
import pl.jaldevo.utils.PropertiesUtil;
import pl.jaldevo.utils.ShareUtils;

public class EventMapActivity extends AppCompatActivity
{
  /**
   * Keys of the intent extras read by onCreate; MAP_TYPE picks which one of the other three is
   * used.
   */
  public static final String EVENT_INFO = "event_info";
  public static final String NAVIGATION_INFO = "navigation_info";
  public static final String TICKET_INFO = "ticket_info";
  public static final String MAP_TYPE = "type";
  
  /**
   * Values for the MAP_TYPE extra. Bundle.getInt returns 0 when the key is missing, so an intent
   * without MAP_TYPE is treated as EVENT.
   */
  public static final int EVENT = 0;
  public static final int TICKET = 1;
  public static final int CONTACT = 2;

  /**
   * Target position parsed from the event, ticket or contact string. It stays null when no type
   * branch matched or parsing gave nothing, and a null value skips the map setup and the distance
   * display.
   */
  private LatLng mGeoPoint;
  private Event mEvent;
  /**
   * Stays null until onMapReady stores it, which is why the pin is placed by a polling runnable
   * and not directly in onCreate.
   */
  private GoogleMap map;
  /**
   * Popup that the back key closes before it would leave the activity.
   */
  private ListPopupWindow menuList;
  private TextView mDistanceTextView;
  /**
   * Last fix whose distance was shown; the listener compares later fixes against its accuracy.
   */
  private Location mLastFix;
  private Ticket mTicket;

  /**
   * Registered with VersionProvider in onResume; a successful version fetch runs the version check
   * against this activity, and errors are ignored.
   */
  private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener()
  {
    
    @Override
    public void onGetVersionSuccess(GetVersionResult result)
    {
      CheckVersionUtil.checkVersion(EventMapActivity.this);
    }
    
    @Override
    public void onGetVersionError(Exception e)
    {
    }
  };
  private LocationExecutorListener locationListener = new LocationExecutorListener()
  {
    
    // Wall-clock time in ms when mLastFix was last stored; 0 before the first shown fix.
    private long lastFixTime = 0l;
    
    @Override
    public void onNoLocationProvider()
    {
      // With no provider the distance cannot be worked out, so the label is hidden.
      mDistanceTextView.setVisibility(View.INVISIBLE);
    }
    
    // A new fix is taken when there is no earlier one, when it is at least as accurate, or more
    // than 60000 ms (one minute) after lastFixTime, the time of the last displayed fix.
    private boolean checkIfShouldApplyNewLocation(Location location)
    {
      boolean shouldUse = false;
      
      long timestamp = System.currentTimeMillis();
      
      if(mLastFix == null)
      {
        shouldUse = true;
      }
      else if (location.getAccuracy() <= mLastFix.getAccuracy())
      {
        shouldUse = true;
      }
      else if ((timestamp-lastFixTime-60000l) > 0)
      {
        shouldUse = true;
      }
      return shouldUse;
    }
    
    @Override
    public void onLocationRequested()
    {
    }
    
    @Override
    public void onLocationReceived(Location location)
    {
      // A rejected fix leaves the shown distance; an accepted one that gives no distance hides it.
      if(checkIfShouldApplyNewLocation(location))
      {
        mDistanceTextView.setVisibility(View.INVISIBLE);
        if(mGeoPoint != null)
        {
          if(location != null)
          {
            // A distance is computed only when both a target and a fix exist. mLastFix and
            // lastFixTime move forward only when a non-empty distance string came back, so a fix
            // that gives no text never becomes the reference.
            String distance = MapsUtils.getFormattedDistance(mGeoPoint, location);
            if(!TextUtils.isEmpty(distance))
            {
              mDistanceTextView.setVisibility(View.VISIBLE);
              mDistanceTextView.setText(MapsUtils.getFormattedDistance(mGeoPoint, location));
              mLastFix = location;
              lastFixTime = System.currentTimeMillis();
            }
          }
        }
      }
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map);
    // Shows the up arrow; its press reaches onOptionsItemSelected as android.R.id.home and
    // finishes the activity.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mDistanceTextView = (TextView) findViewById(R.id.event_place_distance);
    mDistanceTextView.setVisibility(View.INVISIBLE);
    
    FontUtils.setFont((ViewGroup) findViewById(R.id.parent), App.FONT_HELVETICA_NEUE);

    // Without extras, only the layout is set up: no target, map callback, location request or
    // title typeface.
    if(getIntent() != null && getIntent().getExtras() != null)
    {
      // getMapAsync starts before the type branches, so the map can load while the header is
      // filled; its result lands in map.
      int mapType = getIntent().getExtras().getInt(MAP_TYPE);
      ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(new OnMapReadyCallback()
      {
        @Override
        public void onMapReady(GoogleMap googleMap)
        {
          map = googleMap;
        }
      });
      if(mapType == EVENT)
      {
        mEvent = (Event) getIntent().getExtras().get(EVENT_INFO);
        fillEventInfoBasedOnEvent();
        mGeoPoint = MapsUtils.getGeoPoint(mEvent.googleMaps);
        
        int eventColor = EventTypeDrawableProvider.getInstance().getTypeColor(mEvent);
        // The buy button takes the event type color only when the roomNamesForColors property is
        // non-empty.
        if (!TextUtils.isEmpty(PropertiesUtil.readProperty("roomNamesForColors")))
        {
          findViewById(R.id.button_buy_ticket).setBackgroundColor(eventColor);
        }
      }
      else if(mapType == TICKET)
      {
        mTicket = (Ticket) getIntent().getExtras().get(TICKET_INFO);
        fillEventInfoBasedOnTicket();
        mGeoPoint = MapsUtils.getGeoPoint(mTicket.googleMaps);
        // Ticket mode has no purchase action, so the buy button is removed from the layout flow.
        findViewById(R.id.button_buy_ticket).setVisibility(View.GONE);
      }
      else if(mapType == CONTACT)
      {
        // A contact has no event row and no buy button; only the position from NAVIGATION_INFO is
        // used.
        findViewById(R.id.eventRow).setVisibility(View.GONE);
        findViewById(R.id.button_buy_ticket).setVisibility(View.GONE);
        mGeoPoint = MapsUtils.getGeoPoint(getIntent().getExtras().getString(NAVIGATION_INFO));
      }
      
      // Location updates, and with them the distance label, are requested only when the
      // singleLocation property reads "false".
      if (PropertiesUtil.readProperty("singleLocation").equals("false"))
      {
        LocationUtil.getLocation(locationListener);
      }
      
      // Runs for every map type, including those that have just hidden the button.
      applySpecificTypeface();
      
      if(mGeoPoint != null)
      {
        // Retries every 500 ms until getMapAsync has handed over the map.
        final Handler mapHandler = new Handler();
        mapHandler.postDelayed(new Runnable()
        {
          
          @Override
          public void run()
          {
            if (map != null)
            {
              // The built-in my-location button is turned off, and the camera jumps to the pin at
              // zoom 17 without animation.
              map.getUiSettings().setMyLocationButtonEnabled(false);
              setPin();
              CameraUpdate cUpdate = CameraUpdateFactory.newLatLngZoom(mGeoPoint, 17);
              map.moveCamera(cUpdate);
            }
            else
            {
              // Re-posts this same runnable, so polling continues every 500 ms for as long as map
              // is null.
              mapHandler.postDelayed(this, 500l);
            }
          }
        }, 500l);
      }
      // Looks up the platform action bar title by name. getIdentifier returns 0 when no such id
      // exists, and findViewById can still return null, so both are checked before the medium
      // typeface is set.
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
  }
  
  private void applySpecificTypeface()
  {
    TextView button = (TextView) findViewById(R.id.button_buy_ticket);
    button.setTypeface(App.getCustomBoldTf());
  }
  
  /**
   * Fills the header row from mTicket: title in the type color, background drawable for the type,
   * room name, date-time and address. It must run after mTicket is assigned.
   */
  private void fillEventInfoBasedOnTicket()
  {
    TextView title = (TextView) findViewById(R.id.event_name);
    title.setText(mTicket.title);
    title.setTypeface(App.getCustomBoldTf());
    title.setSingleLine(false);
    int eventColor = EventTypeDrawableProvider.getInstance().getTypeColor(mTicket);
    Drawable background = EventTypeDrawableProvider.getInstance().getEventTypeDrawable(mTicket);
    
    title.setTextColor(eventColor);
    findViewById(R.id.event_colour_layout).setBackgroundDrawable(background);
    
    TextView placeName = (TextView) findViewById(R.id.event_place_name);
    placeName.setText(mTicket.roomName);
    placeName.setTypeface(App.getCustomBoldTf());
    TextView dateTime = (TextView) findViewById(R.id.event_datetime);
    dateTime.setText(mTicket.getDateTimeString());
    
    TextView address = (TextView) findViewById(R.id.event_adress);
    address.setText(mTicket.address);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    App.setContext(this);
    // Registered on each resume rather than once in onCreate, together with App.setContext, so
    // both point at this activity whenever it comes to the front.
    VersionProvider.getInstance().setListener(mOnVersionListener);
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
    else if (itemId == R.id.menu_item_route)
    {
      // Falls through to the superclass after starting the route, so the return value for this
      // item comes from super.
      displayRoute();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed()
  {
    // A showing popup is closed and dropped first; back leaves the activity only when no popup is
    // open.
    if (menuList != null && menuList.isShowing())
    {
      menuList.dismiss();
      menuList = null;
    }
    else
    {
      super.onBackPressed();
    }
  }

  /**
   * The event title takes precedence over the ticket title; for a contact the label is null, which
   * makes displayRoute leave it out.
   */
  private String getRouteLabel()
  {
    String result = null;
    if (mEvent != null)
    {
      result = mEvent.title;
    }
    else if (mTicket != null)
    {
      result = mTicket.title;
    }
    return result;
  }

  private void displayRoute()
  {
    // Any failure here, such as no app handling the URI or a null mGeoPoint, is caught and logged,
    // and the activity stays open.
    try
    {
      String uri;
      // Coordinates are narrowed to float before going into the URI, so they keep only about seven
      // significant digits.
      float latitude = (float) mGeoPoint.latitude;
      float longitude = (float) mGeoPoint.longitude;
      String label = getRouteLabel();
      if (label != null && label.length() > 0)
      {
        // The form geo:0,0?q=lat,lng(label) asks the map app to mark the point with the label,
        // e.g. geo:0,0?q=52.1,21.0(Concert).
        uri = "geo:0,0?q=" + latitude + "," + longitude + "(" + label + ")";
      }
      else
      {
        uri = "geo:0,0?q=" + latitude + "," + longitude;
      }
      startActivityForResult(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)), 0);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    catch (Exception e)
    {
      LogUtil.logE(e);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.activity_map, menu);

    MenuItem item = menu.findItem(R.id.menu_item_share);

    // Fetch the ShareActionProvider
    ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
    // Share history is stored under this file name. The share intent is set only for an event or a
    // ticket, so in contact mode the provider has none.
    shareActionProvider.setShareHistoryFileName("share_history.xml");
    Intent shareIntent = null;
    if (mEvent != null)
    {
      shareIntent = ShareUtils.createShareIntent(mEvent.title, mEvent.eventUrl);
    }
    else if (mTicket != null)
    {
      shareIntent = ShareUtils.createShareIntent(mTicket.title, mTicket.eventUrl);
    }
    if (shareIntent != null)
    {
      shareActionProvider.setShareIntent(shareIntent);
    }
    MenuItem route = menu.findItem(R.id.menu_item_route);
    // The route item is hidden when no installed activity handles a bare geo: URI, because
    // displayRoute depends on one.
    Intent routeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"));
    PackageManager pm = getPackageManager();
    List<ResolveInfo> activitiesForRouteIntent = pm.queryIntentActivities(routeIntent, 0);
    if (activitiesForRouteIntent.size() == 0)
    {
      route.setVisible(false);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Same header filling as for a ticket, except that the address view is not given text; instead
   * its layout height is set to 3 px.
   */
  private void fillEventInfoBasedOnEvent()
  {
    TextView title = (TextView) findViewById(R.id.event_name);
    title.setText(mEvent.title);
    title.setTypeface(App.getCustomBoldTf());
    title.setSingleLine(false);
    int eventColor = EventTypeDrawableProvider.getInstance().getTypeColor(mEvent);
    Drawable background = EventTypeDrawableProvider.getInstance().getEventTypeDrawable(mEvent);
    
    title.setTextColor(eventColor);
    findViewById(R.id.event_colour_layout).setBackgroundDrawable(background);
    
    TextView placeName = (TextView) findViewById(R.id.event_place_name);
    placeName.setText(mEvent.roomName);
    placeName.setTypeface(App.getCustomBoldTf());
    TextView dateTime = (TextView) findViewById(R.id.event_datetime);
    dateTime.setText(mEvent.getDateTimeString());

    View addressTextView = findViewById(R.id.event_adress);
    ViewGroup.LayoutParams params = addressTextView.getLayoutParams();
    params.height = 3;

  }

  private void setPin()
  {
    // The pin has an empty title and snippet and uses the app's marker drawable.
    map.addMarker(new MarkerOptions().position(mGeoPoint).title("").snippet("")
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
  }

  /**
   * Opens ticket selection for mEvent. The button is hidden in ticket and contact modes, so this
   * runs only in event mode.
   */
  public void onBuyButtonClicked(View v)
  {
    Intent intent = SelectTicketsActivity.createIntent(this, mEvent);
    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  @Override
  public void finish()
  {
    // Every finish, whether from home, back or an exit result, plays the slide-right transition,
    // the reverse of the slide-left used when screens are opened from here.
    super.finish();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Passes the exit code up the chain: when a child returns EXIT_APP_RESULT_CODE, this activity
    // sets the same result and finishes, so its own caller sees it too.
    if (resultCode == HomeActivity.EXIT_APP_RESULT_CODE)
    {
      setResult(HomeActivity.EXIT_APP_RESULT_CODE);
      finish();
    }
  }
}
