/*
 * Builds a request body asking for user data of a given kind for a user id. The checksum hashes
 * the mobile id, user id and data type in that order, and toJson sends the user id under
 * user_mobile_id, then data_type.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class GetUserData  implements SerializableToJson {

    private int dataType;
    private int userId;

    /**
     * Values for dataType. The constructor accepts any int without checking it against these.
     */
    public static final int ACCEPTED_TERMS_VER = 2;
    public static final int ALL = 1;



    public GetUserData(int  dataType, int userId) {
        this.dataType = dataType;
        this.userId = userId;
    }

    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id
        checksumString.append(userId);
        // User id comes before type, so user 7 with ALL hashes M followed by "71".
        checksumString.append(dataType);

        return WebServiceClient.getMD5Hash(checksumString.toString());

    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));



        mainPayload.put("user_mobile_id", userId);
        mainPayload.put("data_type", dataType);
        return JSONValue.toJSONString(mainPayload);
    }

}
