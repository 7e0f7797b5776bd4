/*
 * Builds the body confirming a transaction for a mobile user id. The transaction id is hashed
 * after the user id and is sent under the key session_id, so transactionId here is the request's
 * session_id field.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

/*
S_COT(checksum) - (mobile_id, user_mobile_id, session_id)

 */
public class TrnConfirmInput implements SerializableToJson {
    public final int userMobileId;
    public final String transactionId;

    public TrnConfirmInput(int userMobileId, String transactionId) {
        this.userMobileId = userMobileId;
        this.transactionId = transactionId;
    }

    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id
        checksumString.append(userMobileId);
        // Example: user 12 and transaction T9 hash M followed by "12T9". A null transaction id
        // appends the text null.
        checksumString.append(transactionId);

        return WebServiceClient.getMD5Hash(checksumString.toString());
    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<String, Object>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));

        mainPayload.put("user_mobile_id", userMobileId);
        mainPayload.put("session_id", transactionId);
        return JSONValue.toJSONString(mainPayload);
    }
}
