/*
 * Fetches tickets by posting the GetTicketInput argument to "getTicket" and parsing the reply into
 * a list in the background. On success, every ticket is stored in the local database under the
 * logged-in user, the first one is opened in HomeActivity, and the current activity finishes. An
 * empty list shows an error and finishes. Failures go through onError: an expired session shows
 * the server message and finishes. A connection error or any other error offers a retry with the
 * same input, or an error dialog that finishes the activity.
 */
package pl.jaldevo.asynctasc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalvito.util.AsyncTaskWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import java.util.List;

import pl.jaldevo.LoginManager;
import pl.jaldevo.R;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.database.DatabaseHelper;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.model.apiinput.GetTicketInput;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.SessionExpiredException;
import pl.jaldevo.utils.WebServiceClient;

public class TicketsDownloader extends AsyncTaskWithDialogs<GetTicketInput, Void, List<Ticket>> {

	private GetTicketInput mParam;

	public TicketsDownloader(Activity activity) {

		super(activity, false, activity.getString(R.string.tickets_downloading));

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected List<Ticket> doInBackground(GetTicketInput... params) {

		List<Ticket> tickets = null;

		// Kept for the retry listener, which resends the same input.
		this.mParam = params[0];

		try {

			String response = WebServiceClient.doPost(params[0].toJson(), "getTicket");

			tickets = JsonParser.parseGetTicketResult(response);

			// Logs the raw response rather than the parsed list.
			LogUtil.logD("GET TICKETS result: " + response);

		} catch (Exception e) {

			LogUtil.logE(e);

			this.exception = e;

		}

		return tickets;
	}


	@Override
	protected void onError() {

		CustomOnClickListener tryAgain = new CustomOnClickListener() {
			@Override
			public void onClick() {

				new TicketsDownloader(activity)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mParam);
			}
		};

		// Declining the retry does not close at once: a second info dialog appears, and the
		// activity finishes only when that dialog's listener runs.
		CustomOnClickListener finishOnError = new CustomOnClickListener() {
			@Override
			public void onClick() {
				DialogUtil.showInfoDialogB24(activity, activity.getString(R.string.ticket_processing_error),
						activity.getString(R.string.error), new CustomOnClickListener() {
							@Override
							public void onClick() {
								activity.finish();
							}
						});
			}
		};

		CustomOnClickListener finish = new CustomOnClickListener() {
			@Override
			public void onClick() {
				activity.finish();
			}
		};

		// Session expiry is checked first and offers no retry; its listener just finishes the
		// activity.
		if (exception != null && exception instanceof SessionExpiredException)
		{

			String errorInfo = ((SessionExpiredException)exception).mErrorInfo.getErrorInfo();

			DialogUtil.showInfoDialogB24(activity, errorInfo, activity.getString(R.string.error), finish);

		}
		else if (exception != null && "No Internet connection".equals(exception.getMessage())) {

			DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.connection_error),
					activity.getString(R.string.comunication_error_label), tryAgain, finishOnError);

		} else {

			DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.server_error),
					activity.getString(R.string.comunication_error_label), tryAgain, finishOnError);

		}
	}

	@Override
	protected void onPostExecute(List<Ticket> result) {

		super.onPostExecute(result);

		if (result != null)
		{
			// POBRANIE PRZEBIEGLO PRAWIDLOWO

			if (result.isEmpty())
			{
				// NIE MA TICKETOW
				DialogUtil.showInfoDialogB24(activity, activity.getString(R.string.ticket_downloading_error),
						activity.getString(R.string.error), new CustomOnClickListener() {
							@Override
							public void onClick() {
								activity.finish();
							}
						});

				return;
			}

			// JEST PRZYNAJMNIEJ 1 TICKET

			// ZAPIS DO BAZY DANYCH I WYSWIETLENIE PIERWSZEGO TICKETA

			DatabaseHelper dbHelper = new DatabaseHelper(activity);

			LogUtil.logI("TOO MANY TICKETS DEBUG GET TICKET SIZE "+result.size());

			for (Ticket ticket : result)
			{
				// All tickets are inserted with 0 as the second argument and the current user id,
				// even though only the first one is shown.
				dbHelper.insertTicket(ticket, 0, LoginManager.getUserId());
			}

			Ticket ticketToShow = result.get(0);

			Intent intent = new Intent(activity, HomeActivity.class);
			intent.setAction("show_ticket");
			intent.putExtra("ticket", ticketToShow);
			// Clears any activities above an existing HomeActivity in the task, so the intent goes
			// to that instance instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			activity.startActivity(intent);

			activity.finish();



		}

	}

}
