/*
 * Shows one event's room: name, date and time, and a colour taken from the event type, all read
 * from intent extras, plus a room image downloaded from a URL. The event type id and room name are
 * stored before fillEventInfo runs, because it hands this activity itself to
 * EventTypeDrawableProvider, and the EventParameters getters return those two fields. While the
 * image loads a progress view is shown, and onImageLoaded hides it. On each resume the activity
 * becomes App's context and the version listener, so a successful version fetch runs the version
 * check against this screen.
 */
package pl.jaldevo.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvito.image.ImageManager;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.model.EventParameters;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.utils.CheckVersionUtil;

public class RoomActivity extends AppCompatActivity implements ImageManager.OnImageLoadedListener, EventParameters
{
   /**
    * Extra keys; SelectTicketsActivity fills all five before starting this screen.
    */
   public static final String EVENT_NAME = "event-name";
   public static final String EVENT_DATETIME = "event-datetime";
   public static final String EVENT_ROOM_URL = "room-url";
   public static final String EVENT_TYPE = "event-type";
   public static final String EVENT_ROOM_NAME = "room-name";
   
   private ImageView roomImageView;
   
   private int eventTypeId;
   private String eventRoomName;
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_room);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      
      Bundle extras = getIntent().getExtras();
      // getInt yields 0 when the key is absent.
      eventTypeId = extras.getInt(EVENT_TYPE);
      eventRoomName = extras.getString(EVENT_ROOM_NAME);
      
      // Must follow reading the extras, since it passes this activity to
      // EventTypeDrawableProvider.
      fillEventInfo();
      
      roomImageView = (ImageView) findViewById(R.id.room_img);
      startDownloadingRoomImg();
      
      
      /** try to change font of action bar title */
    	int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

    	if (titleId != 0)
    	{
        	TextView title = (TextView)findViewById(titleId);

        	if (title != null)
        	{
        		title.setTypeface(App.getCustomMediumTf());
        	}
    	}
   }
   
   @Override
   protected void onResume()
   {
      super.onResume();
      // Redone on every resume so the screen in front receives version results.
      App.setContext(this);
      VersionProvider.getInstance().setListener(mOnVersionListener);
   }
   
   private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener()
   {	
	@Override
	public void onGetVersionSuccess(GetVersionResult resultData)
	{
		// Only success triggers a check; onGetVersionError ignores failures.
		CheckVersionUtil.checkVersion(RoomActivity.this);	
	}
	
	@Override
	public void onGetVersionError(Exception e)
	{}
};
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId())
      {
         case android.R.id.home:
            // The Up button behaves like back and goes through finish, so the slide-right
            // animation applies.
            finish();
            return true;
            
         default:
            return super.onOptionsItemSelected(item);
      }
   }
   
   private void startDownloadingRoomImg()
   {
      String roomUrl = getIntent().getExtras().getString(EVENT_ROOM_URL);
      // Only spaces are encoded: "room plan.png" becomes "room%20plan.png"; other characters pass
      // through unchanged.
      roomUrl = roomUrl.replaceAll(" ", "%20");
      
      // Passing this as the listener routes completion to onImageLoaded.
      ImageManager.getInstance().loadImage(roomImageView, roomUrl, this);
   }
   
   private void fillEventInfo()
   {
      TextView titleLabel = (TextView) findViewById(R.id.event_name);
      Bundle extras = getIntent().getExtras();
      titleLabel.setText(extras.getString(EVENT_NAME));
      titleLabel.setTypeface(App.getCustomBoldTf());
      
      // Colour and drawable both come from the provider given this activity.
      int color = EventTypeDrawableProvider.getInstance().getTypeColor(this);
      Drawable colorDrawable = EventTypeDrawableProvider.getInstance().getShortEventTypeDrawable(this);
      titleLabel.setTextColor(color);
      findViewById(R.id.event_colour_layout).setBackgroundDrawable(colorDrawable);
      
      ((TextView) findViewById(R.id.event_datetime)).setText(extras.getString(EVENT_DATETIME));
      ((TextView) findViewById(R.id.event_datetime)).setTypeface(App.getCustomBoldTf());
   }
   
   @Override
   public void finish()
   {
      super.finish();
      // Slide-right reverses the slide-left used when this screen was opened.
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
   }
   
   @Override
   public void onImageLoaded()
   {
      // Removes the spinner once the image is in place.
      findViewById(R.id.room_progress).setVisibility(View.GONE);
   }
   
   @Override
   public String getRoomName()
   {
      return eventRoomName;
   }
   
   @Override
   public int getEventTypeId()
   {
      return eventTypeId;
   }
}
