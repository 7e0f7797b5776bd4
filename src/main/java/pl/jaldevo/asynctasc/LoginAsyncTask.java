/*
 * Posts login parameters to the "login" endpoint on a background thread and parses the reply into
 * a LoginUserResult, which is passed to an IUserLogged callback only when it is non-null. Any
 * exception is logged and stored in the inherited exception field, and the result stays null.
 */
package pl.jaldevo.asynctasc;

import android.app.Activity;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.model.LoginUserResult;
import pl.jaldevo.model.apiinput.LoginParams;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.WebServiceClient;

public class LoginAsyncTask extends CancalableAsyncTaksWithDialogs<LoginParams, Void, LoginUserResult> {

    public interface IUserLogged {
        void onUserLogged(LoginUserResult user);
    }

    private IUserLogged onUserLogged;

    public LoginAsyncTask(Activity activity, IUserLogged onUserLogged) {
        super(activity, false, activity.getString(R.string.user_login));
        this.onUserLogged = onUserLogged;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected LoginUserResult doInBackground(LoginParams... items) {
        LoginUserResult result = null;
        try {

            result = JsonParser.parseLoginResult(WebServiceClient.doPost(items[0].toJson(), "login"));
            LogUtil.logD("LOGIN result: " + result);

        } catch (Exception e) {
            LogUtil.logE(e);
            exception = e;
        }

        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        LogUtil.logD("LOGIN cancelled");
    }

    @Override
    protected void onPostExecute(LoginUserResult result) {
        super.onPostExecute(result);
        // Failed or null logins never reach the callback, and cancellation only logs, so the
        // caller hears nothing in either case.
        if (result != null)
            if (onUserLogged != null)
                onUserLogged.onUserLogged(result);
    }
}
