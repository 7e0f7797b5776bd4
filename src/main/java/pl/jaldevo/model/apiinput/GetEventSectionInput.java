/*
 * Builds the JSON request body for a call keyed by a repertoire id. toJson puts mobile_id,
 * checksum and repertoire_id into an insertion-ordered map and serializes it with json-simple, and
 * it recomputes the checksum on each call.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class GetEventSectionInput implements SerializableToJson {

    public final Integer repertoireId;

    public GetEventSectionInput(Integer repertoireId) {
        this.repertoireId = repertoireId;

    }

    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id - first param
        // Values are joined with no separator, so mobile id M and id 42 hash "M42". A null id is
        // appended as the text null.
        checksumString.append(repertoireId);

        return WebServiceClient.getMD5Hash(checksumString.toString());

    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));
        mainPayload.put("repertoire_id", repertoireId);


        return JSONValue.toJSONString(mainPayload);
    }
}
