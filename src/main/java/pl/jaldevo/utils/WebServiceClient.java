/*
 * Sends one JSON request to a web service method and returns the raw reply, or throws a typed
 * exception. The flow is: check connectivity, POST to the URL from PropertiesUtil, read the whole
 * body, and only after the connection is closed inspect the reply for an error. Error codes are
 * sorted into exception subclasses so that callers can catch session, reservation and room
 * failures separately.
 */
package pl.jaldevo.utils;

import com.jalvito.util.ConnectionStatus;
import com.jalvito.util.EncryptionUtil;
import com.jalvito.util.IOUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.jaldevo.App;
import pl.jaldevo.model.ErrorInfo;

/**
 * Client of the ticket web service: each method is a POST of the request JSON to
 * webServiceUrl + "/" + methodName. An error reply (result.error) is thrown as an exception.
 */
public class WebServiceClient {

    /**
     * In milliseconds: 60 seconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 60000;

    /**
     * @return the reply body of a successful call, unchanged
     */
    public static String doPost(String json, String methodName)
            throws IOException, JSONException, WebServiceException, NoRoomException {
        // Fails fast, before a connection is opened, when the device reports no network.
        if (ConnectionStatus.getConnectionStatus(App.getContext()) == ConnectionStatus.NOT_CONNECTED) {
            throw new IOException("No Internet connection");
        }
        String reply;
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL url = new URL(PropertiesUtil.readProperty("webServiceUrl") + "/" + methodName);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = connection.getOutputStream();
            os.write(IOUtil.stringToBytes(json));
            os.close();
            is = connection.getInputStream();
            reply = IOUtil.bytesToString(IOUtil.readBytes(is));
        } catch (IOException e) {
            // Every I/O failure is passed through IOUtil.createIoException before it is rethrown;
            // the finally block still closes the stream and disconnects.
            throw IOUtil.createIoException(e);
        } finally {
            IOUtil.close(is);
            if (connection != null) {
                connection.disconnect();
            }
        }

        // A reply without a "result" object, or whose result has no "error", counts as success. A
        // body that is not JSON throws JSONException here.
        JSONObject result = new JSONObject(reply).optJSONObject("result");
        if (result != null && result.has("error")) {
            // The whole reply is parsed again, not just the result object, because the error
            // parser is given the full document.
            ErrorInfo errorInfo = JsonParser.parseErrorInfo(new JSONObject(reply));
            int code = errorInfo.errorCode;
            // Examples: code 150 gives SessionExpiredException, 250 gives
            // ReservationErrorException, 300 gives NoRoomException, and 9 or 301 fall through to a
            // plain WebServiceException.
            if (code >= 100 && code <= 199) {
                throw new SessionExpiredException(errorInfo);
            } else if (code >= 200 && code <= 299) {
                throw new ReservationErrorException(errorInfo);
            } else if (code == 300) {
                throw new NoRoomException(errorInfo);
            }
            throw new WebServiceException(errorInfo);
        }
        return reply;
    }

    public static String getMD5Hash(String data) {
        return EncryptionUtil.getMD5Hash(data);
    }

    /**
     * The checksum is sent as the MD5 itself.
     */
    public static String getChecksumFromInput(String md5) {
        return md5;
    }
}
