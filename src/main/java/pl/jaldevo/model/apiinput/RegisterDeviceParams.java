/*
 * Builds a device-registration request body. Unlike every other class here, the checksum starts
 * with the passed device id rather than the mobile id, followed by the package name and the
 * literal "a". toJson still sends mobile_id, then device_id, app_name and os.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class RegisterDeviceParams implements SerializableToJson {
    public final String deviceId;
    private String packageName;


    public RegisterDeviceParams(String deviceId, String packageName) {
        this.deviceId = deviceId;
        this.packageName = packageName;

    }

    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(deviceId); //device id - first param
        checksumString.append(packageName);
        // The checksum order is device, package, "a", while the JSON key order is device_id,
        // app_name, os. The two orders are set independently.
        checksumString.append("a");

        return WebServiceClient.getMD5Hash(checksumString.toString());

    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));

        mainPayload.put("device_id", deviceId);
        mainPayload.put("app_name", packageName);
        mainPayload.put("os", "a");
        return JSONValue.toJSONString(mainPayload);
    }


}
