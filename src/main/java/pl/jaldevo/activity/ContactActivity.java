/*
 * Shows fixed contact details laid out from resources. onCreate inflates the layout and applies
 * the fonts, and onResume makes this screen the app's current context and version listener. The
 * map button hands a fixed coordinate string to the map screen. An exit code coming back from a
 * child is passed on to this screen's caller.
 */
package pl.jaldevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.FontUtils;

/**
 * The venue's contact data (string resources); Map opens EventMapActivity in CONTACT mode at the
 * venue's "lat,lng" (R.string.contact_navigation_info).
 */
public class ContactActivity extends AppCompatActivity
{
  /**
   * Kept in a field so the same listener object is registered again on every resume.
   */
  private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener()
  {

    @Override
    public void onGetVersionSuccess(GetVersionResult result)
    {
      // Each successful version fetch runs the shared version check with this activity as its
      // context.
      CheckVersionUtil.checkVersion(ContactActivity.this);
    }

    // Failed version fetches are ignored on this screen.
    @Override
    public void onGetVersionError(Exception e)
    {
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact);
    setTitle(R.string.contact_title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The regular face is applied to the whole tree under R.id.parent first, so the bold face set
    // on the name afterwards wins.
    FontUtils.setFont((ViewGroup) findViewById(R.id.parent), App.FONT_HELVETICA_NEUE);
    ((TextView) findViewById(R.id.contact_name)).setTypeface(App.getCustomBoldTf());
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Repeated on every resume, so the app-wide context and the version listener follow whichever
    // screen was resumed last.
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
    intent.putExtra(EventMapActivity.MAP_TYPE, EventMapActivity.CONTACT);
    intent.putExtra(EventMapActivity.NAVIGATION_INFO, getString(R.string.contact_navigation_info));
    // Started for a result so an exit code from the map screen reaches onActivityResult; request
    // code 0 is not checked there.
    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  @Override
  public void finish()
  {
    super.finish();
    // The right-slide pair undoes the left-slide animation used when child screens open.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the exit code matters; each screen in the chain forwards it to its own caller and
    // closes, so one exit request unwinds the whole stack.
    if (resultCode == HomeActivity.EXIT_APP_RESULT_CODE)
    {
      setResult(HomeActivity.EXIT_APP_RESULT_CODE);
      finish();
    }
  }
}
