/*
 * Lists the user's favorite events and keeps each row's distance data up to date from location
 * fixes. Before listing, it deletes from the stored favorites every event whose relevant date is
 * more than a day past. loadFavorities builds a new adapter each time it runs, both in onCreate
 * and after a removal is confirmed in the dialog. The location listener feeds mLastFix into
 * whichever adapter is current, and location is requested on each resume when singleLocation is
 * "false". Tapping a row opens the event details and closes this screen.
 */
package pl.jaldevo.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;
import com.jalvito.utils.location.LocationExecutorListener;
import com.jalvito.utils.location.LocationUtil;

import java.util.Date;
import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.adapter.FavoritiesListAdapter;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.FavoriteEventsManager;
import pl.jaldevo.utils.FontUtils;
import pl.jaldevo.utils.PropertiesUtil;

public class FavoritiesActivity extends AppCompatActivity implements View.OnClickListener
{
  private FavoriteEventsManager favoritiesManager;
  private ListView lvFavorities;
  private FavoritiesListAdapter adapter;
  
  /**
   * Reference fix passed to the adapter through setLastLocation after every update.
   */
  private Location mLastFix;
  
  private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener()
  {
    
    @Override
    public void onGetVersionSuccess(GetVersionResult result)
    {
      CheckVersionUtil.checkVersion(FavoritiesActivity.this);
    }
    
    @Override
    public void onGetVersionError(Exception e)
    {
    }
  };
  private LocationExecutorListener locationListener = new LocationExecutorListener()
  {
    
    private long lastFixTime = 0l;
    
    @Override
    public void onNoLocationProvider()
    {
      // When there is no provider, the adapter drops its stored location; adapter is null if
      // loading failed before it was created.
      if (adapter != null)
      {
        adapter.clearLocation();
      }
    }
    
    private boolean checkIfShouldApplyNewLocation(Location location)
    {
      boolean shouldUse = false;
      
      long timestamp = System.currentTimeMillis();
      
      // A null location is also accepted here, so it replaces mLastFix and clears the reference. A
      // less accurate fix is taken only when more than 60000 ms have passed, e.g. after 61 s but
      // not after 59 s.
      if(mLastFix == null || location == null)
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
      if(checkIfShouldApplyNewLocation(location))
      {
        mLastFix = location;
        lastFixTime = System.currentTimeMillis();
      }
      // The adapter is refreshed on every fix, accepted or not, with whatever the current
      // reference is.
      if (adapter != null)
      {
        adapter.setLastLocation(mLastFix);
        adapter.notifyDataSetChanged();
      }
    }
    
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorities);
    FontUtils.setFont((ViewGroup) findViewById(R.id.parent), App.FONT_HELVETICA_NEUE);
    lvFavorities = (ListView) findViewById(R.id.lvFavorities);
    // The ListView shows this view in place of the list whenever the adapter has no rows.
    lvFavorities.setEmptyView(findViewById(R.id.empty_events_list));
    loadFavorities();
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
  
  private void loadFavorities()
  {
    try
    {
      favoritiesManager = FavoriteEventsManager.getInstance();
      Date date = new Date();
      // Current time in seconds. An event at time T is pruned once T < now - 86400, i.e. more than
      // one day after T; museum events use museumDateTo, all others repertoireDateTime.
      long currentTime = date.getTime() / 1000;
      List<Event> favoritiesEvents = favoritiesManager.getFavoritiesEvents();
      for (int i = 0; i < favoritiesEvents.size(); i++)
      {
        Event event = favoritiesEvents.get(i);
        long dateTime = event.isMuseum() ? event.museumDateTo : event.repertoireDateTime;
        if (dateTime < (currentTime - 86400l))
        {
          favoritiesManager.removeEvent(event);
          favoritiesEvents.remove(i);
          // Resetting to -1 makes the loop restart from 0 after i++, so indices stay valid in the
          // shortened list; each removal rescans from the start.
          i = -1;
        }
      }
      // Replaces any earlier adapter; later location updates go to this new one.
      adapter = new FavoritiesListAdapter(this,this);
      adapter.add(favoritiesEvents.toArray(new Event[favoritiesEvents.size()]));
      lvFavorities.setAdapter(adapter);
    }
    catch (Exception e)
    {
      LogUtil.logE(e);
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home)
    {
      finish();
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  public void favoritesClick(final View view)
  {
    DialogUtil.showTwoOptionsDialog(this, getString(R.string.remove_event_from_favorities), getString(R.string.favorities_title),
        getString(R.string.dialog_button_ok), getString(R.string.dialog_button_cancel), new CustomOnClickListener()
        {
          
          @Override
          public void onClick()
          {
            // The row's tag holds the Event; after removing it, the whole list is rebuilt and
            // pruned again.
            Event event = (Event) view.getTag();
            favoritiesManager.removeEvent(event);
            loadFavorities();
          }
        }, new CustomOnClickListener()
        {
          
          @Override
          public void onClick()
          {
          }
        });
  }
  
  @Override
  public void onClick(View view)
  {
    // The tapped view's tag holds the Event, sent as the "event" extra; this screen finishes right
    // after starting the details.
    Intent intent = new Intent(this, EventDetailsActivity.class);
    intent.putExtra("event", (Event) view.getTag());
    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    finish();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    App.setContext(this);
    VersionProvider.getInstance().setListener(mOnVersionListener);
    if (PropertiesUtil.readProperty("singleLocation").equals("false"))
    {
      LocationUtil.getLocation(locationListener);
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // Closing by back also plays the slide-right transition.
    super.onBackPressed();
    finish();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }
}
