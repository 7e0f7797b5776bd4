/*
 * Shows one-off hint overlays. showHint maps a hint layout id to a preference key and shows the
 * hint when it has not been shown before or when the HINT_SHOW_HINTS preference is on; it marks
 * the hint as shown before starting it. The activity inflates the layout passed in the
 * HINT_LAYOUT_ID extra, adjusts views according to properties for two of the layouts, and closes
 * on a tap with no transition.
 */
package pl.jaldevo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.PropertiesUtil;

public class HintActivity extends Activity
{
  
  public static final String HINT_LAYOUT_ID = "hintLayoutId";
  public static final String HINT_SHOW_HINTS = "hint_show_hints";
  
  /**
   * Each preference key is this prefix plus a HINT_ number, e.g. HINT_SEARCH gives "hint_4".
   */
  private static final String HINT_PREF_NAME_PREFIX = "hint_";
  
  /**
   * Numbers that make up each hint's preference key; changing one makes that hint show again,
   * because the stored key no longer matches.
   */
  private static final int HINT_EVENT = 0;
  private static final int HINT_LOGIN = 1;
  private static final int HINT_ORDER_SECTION = 2;
  private static final int HINT_ORDER = 3;
  private static final int HINT_SEARCH = 4;
  private static final int HINT_SEARCH_DETAILS = 5;
  private static final int HINT_TICKET = 6;
  private static final int HINT_CHANGE_PASSWORD = 7;
  
  private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener()
  {
    
    @Override
    public void onGetVersionSuccess(GetVersionResult result)
    {
      CheckVersionUtil.checkVersion(HintActivity.this);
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
    Intent intent = getIntent();
    // The layout id comes directly from the extra set by show.
    int hintLayoutId = intent.getExtras().getInt(HINT_LAYOUT_ID);
    setContentView(hintLayoutId);
    if (hintLayoutId == R.layout.hint_layout_search_details)
    {
      // When location search is off, TextView04 and ImageView02 are hidden and TextView05 is moved
      // up to close the gap.
      if ("false".equals(PropertiesUtil.readProperty("enableLocationSearch")))
      {
        findViewById(R.id.TextView04).setVisibility(View.GONE);
        findViewById(R.id.ImageView02).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.TextView05).getLayoutParams();
        Resources r = getResources();
        // 50dp converted to pixels
        int px = (int) (r.getDisplayMetrics().density * 50.0f + 0.5f);
        // Lowering topMargin by px moves TextView05 up. The +0.5 rounds to nearest: at density
        // 1.5, 75.5 truncates to 75 px.
        params.setMargins(params.leftMargin, params.topMargin - px, params.rightMargin, params.bottomMargin);
        
      }
    }
    else if (hintLayoutId == R.layout.hint_layout_event)
    {
      if ("true".equals(PropertiesUtil.readProperty("singleLocation")))
      {
        // Made invisible rather than gone, so they keep their space and the other hint elements
        // stay where they are.
        findViewById(R.id.TextView06).setVisibility(View.INVISIBLE);
        findViewById(R.id.imageViewArrow6).setVisibility(View.INVISIBLE);
      }
    }
  }

  public void onHintTap(View view)
  {
    finish();
  }
  
  @Override
  public void finish()
  {
    super.finish();
    // Passing 0 for both animations removes the exit transition.
    overridePendingTransition(0, 0);
  }
  
  public static void showHint(Activity activity, int hintId)
  {
    // -1 makes show use startActivity, so no result comes back.
    showHint(activity, hintId, -1);
  }
  
  public static boolean showHint(Activity activity, int hintId, int requestCode)
  {
    boolean result = false;
    SharedPreferences pref = activity.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
    // Off by default; when true, every mapped hint shows each time it is asked for.
    boolean showHintPref = pref.getBoolean(HINT_SHOW_HINTS, false);
    String hintName = "";
    if (hintId == R.layout.hint_layout_event)
    {
      hintName = HINT_PREF_NAME_PREFIX + HINT_EVENT;
    }
    else if (hintId == R.layout.hint_layout_login)
    {
      hintName = HINT_PREF_NAME_PREFIX + HINT_LOGIN;
    }
    else if (hintId == R.layout.hint_layout_search)
    {
      hintName = HINT_PREF_NAME_PREFIX + HINT_SEARCH;
    }
    else if (hintId == R.layout.hint_layout_search_details)
    {
      hintName = HINT_PREF_NAME_PREFIX + HINT_SEARCH_DETAILS;
    }
    else if (hintId == R.layout.hint_layout_ticket)
    {
      hintName = HINT_PREF_NAME_PREFIX + HINT_TICKET;
    }
    else if (hintId == R.layout.hint_layout_change_password)
    {
      hintName = HINT_PREF_NAME_PREFIX + HINT_CHANGE_PASSWORD;
    }
    else
    {
      // Unknown layout ids return false without touching preferences or showing anything.
      return result;
    }
    boolean shownBefore = pref.getBoolean(hintName, false);
    if (showHintPref || !shownBefore)
    {
      SharedPreferences.Editor editor = pref.edit();
      // The key is marked before the hint starts, with a synchronous commit, so a call right after
      // already sees it as shown.
      editor.putBoolean(hintName, true);
      editor.commit();
      result = true;
      show(activity, hintId, requestCode);
    }
    return result;
  }
  
  private static void show(Activity activity, int hintId, int requestCode)
  {
    Intent intent = new Intent(activity, HintActivity.class);
    
    intent.putExtra(HINT_LAYOUT_ID, hintId);
    // A negative request code starts the hint without expecting a result.
    if (requestCode >= 0)
    {
      activity.startActivityForResult(intent, requestCode);
    }
    else
    {
      activity.startActivity(intent);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    App.setContext(this);
    VersionProvider.getInstance().setListener(mOnVersionListener);
  }
}
