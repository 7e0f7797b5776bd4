/*
 * Shows either a login form or the signed-in user's ticket list. A login validates the email and
 * password, hashes the password and runs LoginAsyncTask, whose onUserLogged callback stores the
 * user and calls showMyTickets. showMyTickets fills the list from the local database at once, then
 * starts a TicketsDownloader that fetches tickets from the web service off the UI thread, stores
 * the matching ones in the database and reloads the list from the database. A pending-download
 * counter keeps the header progress row visible until each running download has finished or been
 * cancelled.
 */
package pl.jaldevo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import pl.jaldevo.LoginManager;
import pl.jaldevo.R;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.activity.TicketDetailsActivity;
import pl.jaldevo.adapter.TicketsListAdapter;
import pl.jaldevo.asynctasc.LoginAsyncTask;
import pl.jaldevo.database.DatabaseHelper;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.LoginUserResult;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.model.apiinput.GetTicketInput;
import pl.jaldevo.model.apiinput.LoginParams;
import pl.jaldevo.utils.AnswersLogger;
import pl.jaldevo.utils.HashUtil;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.PropertiesUtil;
import pl.jaldevo.utils.SessionExpiredException;
import pl.jaldevo.utils.WebServiceClient;

public class TicketsListFragment extends Fragment implements LoginAsyncTask.IUserLogged {

    private ListView mTicketsListView;
    private View view;
    private View mTicketsHeaderView;
    private View mTicketsHeaderViewLabel;
    private View mTicketsHeaderViewProgress;
    /**
     * Raised in each downloader's onPreExecute and lowered in its onPostExecute or onCancelled;
     * the header row is hidden only when it is back to zero.
     */
    private int numOfTicketsDownloadPending = 0;

    /**
     * The one downloader this fragment tracks; startDownloadingTicketsById cancels it before
     * replacing it, and cancelTicketsDownloads or its own onCancelled sets it to null.
     */
    private TicketsDownloader mTicketsDownloaderById = null;

    private TicketsListAdapter mTicketsListAdapter;
    private TextView mEmptyTicketsListView;
    private View mLoginLayout;
    private Button mLoginButton;
    private EditText mLoginEditText;
    private EditText editTextPassword;
    /**
     * Kept because a fix can arrive before the adapter exists or before it is refilled;
     * initTicketsAdapter, showMyTickets and onTicketsLoaded each pass it on again.
     */
    private Location mLastFix;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_list_tickets, null);
        mTicketsListView = (ListView) view.findViewById(R.id.tickets_list);
        mTicketsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mTicketsListView.setEmptyView(view.findViewById(R.id.empty_tickets_list));
        mEmptyTicketsListView = (TextView) view.findViewById(R.id.empty_tickets_list);
        mLoginButton = (Button) view.findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClicked(view);
            }
        });

        editTextPassword = (EditText) view.findViewById(R.id.edit_text_password);
        mLoginLayout = view.findViewById(R.id.login_layout);
        mLoginEditText = (EditText) view.findViewById(R.id.edit_text_login);

        initListeners();
        // The header is added before initTicketsAdapter calls setAdapter, which older ListView
        // versions require for addHeaderView to work.
        initTicketsHeader();
        initTicketsAdapter();

        return view;
    }

    private void initListeners() {
        mTicketsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // header
                if (i == 0) {
                    return;
                }

                if (mTicketsListAdapter.getItem(i - 1) == null) {
                    return;
                }

                Intent intent = new Intent(getContext(), TicketDetailsActivity.class);
                intent.putExtra("ticket", mTicketsListAdapter.getItem(i - 1));
                startActivityForResult(intent,0);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    private void initTicketsAdapter() {
        mTicketsListAdapter = new TicketsListAdapter(getContext());
        mTicketsListView.setAdapter(mTicketsListAdapter);

        if (mLastFix != null) {
            mTicketsListAdapter.setLastLocation(mLastFix);

        }
        mTicketsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        mLoginEditText.setText(LoginManager.getEmail());
    }

    /**
     * May run before onCreateView; then the fix is only stored and reaches the adapter when it is
     * created or refilled.
     */
    public void setLastFix(Location fix) {
        mLastFix = fix;
        if (mTicketsListAdapter != null) {
            mTicketsListAdapter.setLastLocation(mLastFix);
            mTicketsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * mLastFix is kept, so a later showMyTickets or onTicketsLoaded gives the stored fix back to
     * the adapter.
     */
    public void clearLocation() {
        if (mTicketsListAdapter != null) {
            mTicketsListAdapter.clearLocation();
        }
    }

    private void initTicketsHeader() {
        // Inflated without attaching to a parent because addHeaderView inserts the row into the
        // list itself.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mTicketsHeaderView = layoutInflater.inflate(R.layout.layout_header_loading_tickets, null, false);
        mTicketsListView.addHeaderView(mTicketsHeaderView);
        mTicketsHeaderViewLabel = mTicketsHeaderView.findViewById(R.id.header_ticket_label);
        mTicketsHeaderViewProgress = mTicketsHeaderView.findViewById(R.id.header_ticket_progress);
        mTicketsHeaderViewProgress.setVisibility(View.GONE);
        mTicketsHeaderViewProgress.setVisibility(View.VISIBLE);
    }

    public void onLoginClicked(View v) {
        String email = mLoginEditText.getText().toString();
        // The email must be non-empty and match Android's email pattern; otherwise only an info
        // dialog is shown and no login is sent.
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            String password = editTextPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                DialogUtil.showInfoDialogB24(getContext(), getString(R.string.type_password_to_login), getString(R.string.type_password_title));
                return;
            }
            // The typed password is cleared before the task starts; only its hash leaves this
            // method.
            editTextPassword.setText("");
            AnswersLogger.logLogin(email, false);

            // The password is joined with a fixed suffix and hashed with SHA-256, and that hash is
            // what LoginParams carries.
            LoginParams loginParams = new LoginParams(email, HashUtil.SHA256(password + "PASSWORD_SALT_PLACEHOLDER"));
            LoginAsyncTask task = new LoginAsyncTask(getActivity(), this);
            // The thread-pool executor lets the login run alongside other tasks instead of waiting
            // on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginParams);
        } else {
            DialogUtil.showInfoDialogB24(getContext(), getString(R.string.type_correct_email_to_login), getString(R.string.type_email_title));
        }
    }

    @Override
    public void onUserLogged(LoginUserResult loginUserResult) {
        // Called by LoginAsyncTask after a successful login; the email saved is whatever is still
        // in the login field, which is not cleared.
        LoginManager.login(loginUserResult.userID);
        LoginManager.saveEmail(mLoginEditText.getText().toString());
        showMyTickets();
        ((HomeActivity) getActivity()).hideKeyboard();
    }

    /**
     * Also called after a logout from the session-expired dialog. The adapter is reset first so a
     * previous user's tickets never stay on screen; the host must be an AppCompatActivity with a
     * support action bar.
     */
    public void showMyTickets() {
        editTextPassword.setText("");
        if (mTicketsListAdapter != null) {
            mTicketsListAdapter.reset();
            mTicketsListAdapter.notifyDataSetChanged();
        }
        if (LoginManager.isLogged()) {
            mLoginLayout.setVisibility(View.GONE);
            mTicketsListView.setVisibility(View.VISIBLE);
            mEmptyTicketsListView.setVisibility(View.GONE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.label_tickets));
            DatabaseHelper dbHelper = new DatabaseHelper(getContext());
            ArrayList<Ticket> ticketsByUids = dbHelper.getTicketsByUserId(LoginManager.getUserId());
            mTicketsListAdapter.addTicketsByUid(ticketsByUids);
            // Cached tickets are shown first, and the server refresh then runs on top of them.
            startDownloadingTicketsById(LoginManager.getUserId());
            if (mLastFix != null) {
                mTicketsListAdapter.setLastLocation(mLastFix);
            }
            mTicketsListAdapter.notifyDataSetChanged();
        } else {
            mEmptyTicketsListView.setVisibility(View.GONE);
            mLoginLayout.setVisibility(View.VISIBLE);
            mTicketsListView.setVisibility(View.GONE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.login_label));
        }
    }

    /**
     * Keeps at most one tracked download: the old task is cancelled with interruption and its
     * onCancelled lowers the pending counter.
     */
    private void startDownloadingTicketsById(int idUser) {
        GetTicketInput getTicketInput = new GetTicketInput();
        getTicketInput.setUserMobileId(idUser);
        if (mTicketsDownloaderById != null) {
            mTicketsDownloaderById.cancel(true);
        }
        mTicketsDownloaderById = new TicketsDownloader(getActivity());
        mTicketsDownloaderById.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getTicketInput);
    }


    private class TicketsDownloader extends CancalableAsyncTaksWithDialogs<GetTicketInput, Void, List<Ticket>> {

        private GetTicketInput mParam;

        public TicketsDownloader(Activity activity) {
            super(activity, false, getString(R.string.tickets_are_downloading));
            // Runs on the calling thread after showMyTickets has added cached tickets, so the
            // base-class showDialog flag is true only when no cached ticket is listed.
            showDialog = mTicketsListAdapter.isEmpty();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            incNumOfPengingTicketDownloading();
            mTicketsHeaderViewProgress.setVisibility(View.VISIBLE);
            mTicketsHeaderViewLabel.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Ticket> doInBackground(GetTicketInput... params) {
            List<Ticket> tickets = null;
            // Stored so onError can retry with the same user and onPostExecute knows the request
            // type.
            mParam = params[0];

            try {
                String jsonResult = WebServiceClient.doPost(params[0].toJson(), "getTicket");
                tickets = JsonParser.parseGetTicketResult(jsonResult);

                // Caching happens here on the background thread, before the result reaches the UI
                // thread, so onTicketsLoaded can read the new rows from the database.
                cacheTicketResults(tickets, mParam.getType());

                LogUtil.logD("GET TICKET result: " + jsonResult);
            } catch (Exception e) {
                // On any failure the method returns null, so onPostExecute skips onTicketsLoaded.
                exception = e;
                LogUtil.logE(e);
            }
            return tickets;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.logD("TICKETS cancelled");
            // Only clears the field if this task is still the tracked one; a replaced task
            // cancelled by startDownloadingTicketsById must not null out its successor.
            if (equals(mTicketsDownloaderById)) {
                mTicketsDownloaderById = null;
            }
            // With two downloads running and one cancelled, the count goes from 2 to 1 and the
            // header stays visible.
            decNumOfPendingTicketDownloading();
            if (getNumOfPenfingTicketDownloads() == 0) {
                mTicketsHeaderViewLabel.setVisibility(View.GONE);
                mTicketsHeaderViewProgress.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onError() {
            CustomOnClickListener retryClickListener = new CustomOnClickListener() {
                @Override
                public void onClick() {
                    // Only TYPE_BY_USER has a retry action; type -1 does nothing.
                    switch (mParam.getType()) {
                        case -1:
                            break;
                        case GetTicketInput.TYPE_BY_USER:
                            startDownloadingTicketsById(mParam.getUserMobileId());
                            break;
                    }
                }
            };
            CustomOnClickListener logoutClickListener = new CustomOnClickListener() {
                @Override
                public void onClick() {
                    LoginManager.logout();
                    showMyTickets();
                }
            };
            // An expired session shows the server's error text, and confirming logs out and
            // returns to the login form. Other failures offer a retry, with the connection text
            // chosen only when the message is exactly "No Internet connection".
            if (exception != null && exception instanceof SessionExpiredException) {
                String message = ((SessionExpiredException) exception).mErrorInfo.getErrorInfo();
                DialogUtil.showInfoDialogB24(activity, message, activity.getString(R.string.error), logoutClickListener);
            } else {
                if (exception != null && "No Internet connection".equals(exception.getMessage())) {
                    DialogUtil.showRetryDialogB24(activity, getString(R.string.connection_error), getString(R.string.comunication_error_label), retryClickListener);
                } else {
                    DialogUtil.showRetryDialogB24(activity, getString(R.string.server_error), getString(R.string.comunication_error_label), retryClickListener);
                }

            }
        }

        @Override
        protected void onPostExecute(List<Ticket> ticketList) {
            decNumOfPendingTicketDownloading();
            if (getNumOfPenfingTicketDownloads() == 0) {
                mTicketsHeaderViewLabel.setVisibility(View.GONE);
                mTicketsHeaderViewProgress.setVisibility(View.GONE);
            }

            super.onPostExecute(ticketList);
            // A null list means doInBackground failed, so the list is left as it is.
            if (ticketList != null) {
                onTicketsLoaded(ticketList, mParam.getType());
            }
        }
    }

    /**
     * Runs on the background thread and stores only TYPE_BY_USER results. With the
     * defaultSellerIds property empty, every ticket is stored; otherwise it is parsed as one
     * integer, so "5" stores sellers 5 but skips 7.
     */
    private void cacheTicketResults(List<Ticket> ticketList, int mode) {
        DatabaseHelper mDataBaseHelper = new DatabaseHelper(getContext());
        if (mode == GetTicketInput.TYPE_BY_USER) {
            String defaultIds = PropertiesUtil.readProperty("defaultSellerIds");
            for (Ticket ticket : ticketList) {
                if (TextUtils.isEmpty(defaultIds) || ticket.sellerId == (Integer.parseInt(defaultIds))) {
                    mDataBaseHelper.insertTicket(ticket, mode, LoginManager.getUserId());
                }
            }
        }
    }

    private void incNumOfPengingTicketDownloading() {
        synchronized (this) {
            numOfTicketsDownloadPending++;
        }
    }

    private void decNumOfPendingTicketDownloading() {
        synchronized (this) {
            numOfTicketsDownloadPending--;
        }
    }

    private Integer getNumOfPenfingTicketDownloads() {
        synchronized (this) {
            return numOfTicketsDownloadPending;
        }
    }

    /**
     * Sets the field to null right away, so the cancelled task's onCancelled equals check finds no
     * match and only lowers the counter.
     */
    public void cancelTicketsDownloads() {
        if (mTicketsDownloaderById != null && !mTicketsDownloaderById.isCancelled()) {
            mTicketsDownloaderById.cancel(true);
            mTicketsDownloaderById = null;
        }
    }

    /**
     * The list is rebuilt from the database rows for the logged-in user, which already include
     * what doInBackground stored, and not from ticketList directly.
     */
    public void onTicketsLoaded(List<Ticket> ticketList, int mode) {
        DatabaseHelper mDataBaseHelper = new DatabaseHelper(getContext());

        if (LoginManager.isLogged()) {
            ArrayList<Ticket> ticketsByUids = mDataBaseHelper.getTicketsByUserId(LoginManager.getUserId());
            mTicketsListAdapter.addTicketsByUid(ticketsByUids);
        }

        if (mLastFix != null) {
            mTicketsListAdapter.setLastLocation(mLastFix);
        }

        mTicketsListAdapter.notifyDataSetChanged();
    }
}
