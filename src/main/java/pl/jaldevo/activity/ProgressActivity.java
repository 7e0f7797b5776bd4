/*
 * Base activity that gives subclasses one indeterminate progress dialog at a time: showing
 * replaces any current dialog, updating changes its text, and hiding dismisses and forgets it.
 * Every access to the dialog field is guarded by the activity's own monitor.
 */
package pl.jaldevo.activity;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

public class ProgressActivity extends AppCompatActivity
{
    private ProgressDialog progress;

    protected void showProgress(String message)
    {
        showProgress(null, message);
    }
    
    protected void showProgress(String title, String message)
    {
        synchronized (this)
        {
            // Dismiss any earlier dialog first so at most one stays referenced.
            hideProgress();
            try
            {
                // If showing throws, progress stays null and later updates do nothing.
                progress = ProgressDialog.show(this, title, message, true);
            }
            catch (Exception e) {}
        }
    }

    protected void updateProgress(String message)
    {
        updateProgress(null, message);
    }

    protected void updateProgress(String title, String message)
    {
        synchronized (this)
        {
            // With no dialog shown, an update is a no-op.
            if (progress != null)
            {
                progress.setTitle(title);
                progress.setMessage(message);
            }
        }
    }

    protected void hideProgress()
    {
        try
        {
            synchronized (this)
            {
                if (progress != null)
                {
                    progress.dismiss();
                    // Cleared so a second hide does not dismiss again.
                    progress = null;
                }
            }
        }
        catch (Exception e) {}
    }

}
