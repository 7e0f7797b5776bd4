/*
 * Builds a login request body from a login and a password. The checksum hashes the mobile id,
 * login and password joined with no separator, and toJson sends the password as given.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class LoginParams implements SerializableToJson {

    public final String login;
    public final String password;

    public LoginParams(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id
        checksumString.append(login);
        checksumString.append(password);

        return WebServiceClient.getMD5Hash(checksumString.toString());

    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));

        // The value held in login is sent under the key email, and the same value is what the
        // checksum hashed.
        mainPayload.put("email", login);
        mainPayload.put("password", password);
        return JSONValue.toJSONString(mainPayload);
    }
}
