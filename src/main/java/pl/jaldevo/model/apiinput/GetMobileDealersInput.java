/*
 * Builds the smallest request body of the group, with only mobile_id and a checksum. The checksum
 * is the MD5 hash of the mobile id alone, which toJson passes through
 * WebServiceClient.getChecksumFromInput before storing it under checksum.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class GetMobileDealersInput implements SerializableToJson {
    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id - first param
        return WebServiceClient.getMD5Hash(checksumString.toString());

    }

    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));
        return JSONValue.toJSONString(mainPayload);
    }
}
