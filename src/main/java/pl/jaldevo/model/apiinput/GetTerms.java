/*
 * Builds a request body carrying the client's current terms version and a user id. The checksum
 * hashes the mobile id, version and user id concatenated, and toJson sends them under
 * current_version and user_id.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class GetTerms  implements SerializableToJson {

    public final int currentVersion;
    /**
     * Stays 0 when the one-argument constructor is used, and 0 is still hashed and sent, so
     * version 3 gives the checksum input M followed by "30".
     */
    public int userId = 0;

    public GetTerms(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public GetTerms(int currentVersion, int userId) {
        this.currentVersion = currentVersion;
        this.userId = userId;
    }

    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id
        checksumString.append(currentVersion);
        checksumString.append(userId);

        return WebServiceClient.getMD5Hash(checksumString.toString());

    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));
        mainPayload.put("current_version", currentVersion);
        mainPayload.put("user_id", userId);
        return JSONValue.toJSONString(mainPayload);
    }

}
