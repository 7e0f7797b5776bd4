/*
 * Displays one PushMessage handed over as a Serializable extra. createIntent builds the launch
 * intent and onCreate reads the same key back. onCreate fills the time and text views, or closes
 * at once when the extra is missing. onResume points the app context and version listener at this
 * screen. An exit code from a child is forwarded to the caller before closing.
 */
package pl.jaldevo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.PushMessage;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.FontUtils;

/**
 * One saved push message in full, with its date and time; read-only.
 */
public class PushMessageActivity extends AppCompatActivity
{
  /**
   * The only extra this screen reads; createIntent and onCreate must use the same key.
   */
  public static final String PUSH_MESSAGE = "push_message";

  private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener()
  {

    @Override
    public void onGetVersionSuccess(GetVersionResult result)
    {
      // A successful version fetch runs the shared check with this screen as its context.
      CheckVersionUtil.checkVersion(PushMessageActivity.this);
    }

    @Override
    public void onGetVersionError(Exception e)
    {
    }
  };

  /**
   * Puts the message in as a Serializable extra, which is why onCreate reads it with
   * getSerializableExtra.
   */
  public static Intent createIntent(Context context, PushMessage message)
  {
    return new Intent(context, PushMessageActivity.class).putExtra(PUSH_MESSAGE, message);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // No saved state is read; a recreated screen takes the message again from the intent it was
    // started with.
    PushMessage message = (PushMessage) getIntent().getSerializableExtra(PUSH_MESSAGE);
    if (message == null)
    {
      // Closing before the layout is set means no view is filled from a null message.
      finish();
      return;
    }
    setContentView(R.layout.activity_push_message);
    setTitle(R.string.push_message_title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    FontUtils.setFont((ViewGroup) findViewById(R.id.parent), App.FONT_HELVETICA_NEUE);
    TextView time = (TextView) findViewById(R.id.push_message_time);
    // The bold face set just after the font pass overrides the regular face for the time only.
    time.setText(message.getLongTimeString());
    time.setTypeface(App.getCustomBoldTf());
    ((TextView) findViewById(R.id.push_message_text)).setText(message.getMessage());
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    App.setContext(this);
    // Repeated on every resume, so the version listener belongs to the screen in front.
    VersionProvider.getInstance().setListener(mOnVersionListener);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      // The up button acts like back and goes through the overridden finish, with its animation.
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void finish()
  {
    super.finish();
    // The right-slide exit animation is applied on every close, forwarded exit codes included.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // An exit code from a child is passed to this screen's caller, and this screen closes too.
    if (resultCode == HomeActivity.EXIT_APP_RESULT_CODE)
    {
      setResult(HomeActivity.EXIT_APP_RESULT_CODE);
      finish();
    }
  }
}
