/*
 * Builds a RoomViewModel for one repertoire from two web service requests made in the background,
 * then reports either the model or the failure to a RoomViewDownloaderObserver. doInBackground
 * records any exception in the inherited exception field. onPostExecute passes the model on only
 * when that field is null, and onError hands the stored exception to the observer.
 */
package pl.jaldevo.comm;

import android.app.Activity;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.model.apiinput.GetRoomViewInput;
import pl.jaldevo.model.room.RoomViewModel;
import pl.jaldevo.utils.NoRoomException;
import pl.jaldevo.utils.WebServiceClient;

public class RoomViewDownloader extends CancalableAsyncTaksWithDialogs<GetRoomViewInput, Void, RoomViewModel> {

    private RoomViewDownloaderObserver listener;

    public RoomViewDownloader(Activity activity, RoomViewDownloaderObserver listener) {
        super(activity, false, activity.getString(R.string.loading));

        this.listener = listener;
        showDialog = true;
    }

    @Override
    protected void onError() {
        passErrorToObserver(exception);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected RoomViewModel doInBackground(GetRoomViewInput... getRoomViewInputs) {
        GetRoomViewInput getRoomViewInput = getRoomViewInputs[0];
        RoomViewModel roomViewModel = null;
        try {
            // The same input object is posted twice, first with seat type 1 and then with seat
            // type 2, so the caller's input is left set to 2 afterwards.
            getRoomViewInput.setExpectedSeatType(1);
            try {
                String jResult = WebServiceClient.doPost(getRoomViewInput.toJson(), getRoomViewInput.getWebMethodName());
                roomViewModel = new RoomViewModel(jResult, getRoomViewInput.repertoireId.intValue());
            }catch(NoRoomException e) {
                roomViewModel = new RoomViewModel(getRoomViewInput.repertoireId.intValue());
            }
            getRoomViewInput.setExpectedSeatType(2);
            String jResult = WebServiceClient.doPost(getRoomViewInput.toJson(), getRoomViewInput.getWebMethodName());
            // A failure here, or any other exception in the first request, lands in the outer
            // catch; a partly built model may then be returned, but it is not passed to the
            // observer because exception is set.
            roomViewModel.parseAndAddNotNumberedSections(jResult);
        } catch (Exception e) {
            LogUtil.logE(e);
            exception = e;
        }
        return roomViewModel;
    }

    @Override
    protected void onPostExecute(RoomViewModel roomViewModel) {
        if (exception == null) {
            passResultToObserver(roomViewModel);
        }

        super.onPostExecute(roomViewModel);
    }

    private void passResultToObserver(RoomViewModel roomViewModel) {
        if (listener != null) {
            listener.onRoomDownloadSuccess(roomViewModel);
        }
    }

    private void passErrorToObserver(Exception exception) {
        if (listener != null) {
            listener.onRoomDownloadError(exception);
        }
    }

    public interface RoomViewDownloaderObserver {
        void onRoomDownloadError(Exception exception);
        void onRoomDownloadSuccess(RoomViewModel roomViewModel);
    }
}
