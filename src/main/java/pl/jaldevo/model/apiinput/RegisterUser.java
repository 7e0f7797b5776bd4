/*
 * Builds a user-registration request body from an email, password and phone number. The
 * constructor normalizes the phone number once, and both getChecksum and toJson use that stored
 * value, so the checksum input and phone_no always agree.
 */
package pl.jaldevo.model.apiinput;

import android.text.TextUtils;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class RegisterUser implements SerializableToJson {
    public final String email;
    public final String password;
    public final String phoneNo;

    public RegisterUser(String email, String password, String phoneNo) {
        this.email = email;
        this.password = password;
        // Null, empty or digit-free input becomes "0", and any string with at least one digit is
        // kept whole. So "abc" gives "0", while "+48 12" stays "+48 12".
        this.phoneNo = TextUtils.isEmpty(phoneNo)
                || !phoneNo.matches(".*\\d.*") //check for numbers
                ? "0" : phoneNo;

    }

    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id
        checksumString.append(email);
        checksumString.append(password);
        checksumString.append(phoneNo);

        return WebServiceClient.getMD5Hash(checksumString.toString());

    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));
        mainPayload.put("email", email);

        mainPayload.put("password", password);
        mainPayload.put("phone_no", phoneNo);

        return JSONValue.toJSONString(mainPayload);
    }
}
