/*
 * Builds a version-check request body from the app's version number and package name. In the
 * checksum input the literal "a" sits between the two values, and the same literal is sent as os.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class GetVersionInput implements SerializableToJson {
    public final int versionNumber;
    private String packageName;

    public GetVersionInput(int versionNumber, String packageName) {
        this.versionNumber = versionNumber;
        this.packageName = packageName;

    }

    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id - first param
        checksumString.append(versionNumber);
        // Example: version 15 and package p.q hash M followed by "15ap.q". A null package appends
        // the text null.
        checksumString.append("a");
        checksumString.append(packageName);

        return WebServiceClient.getMD5Hash(checksumString.toString());

    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));

        mainPayload.put("version_number", versionNumber);
        mainPayload.put("os", "a");
        mainPayload.put("app_name", packageName);
        return JSONValue.toJSONString(mainPayload);
    }
}
