/*
 * Builds the JSON body for a user update of password and phone. The checksum hashes the mobile id,
 * the user id and a field count that starts at 1 and adds 1 when a password is set. toJson puts
 * the checksum first, then the user id and an update_arr object. Phone is always sent, while the
 * password is sent only when it is non-empty.
 */
package pl.jaldevo.model.apiinput;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class UpdateUserData implements SerializableToJson {
    public static final int ALL = 1;
    public static final int ACCEPTED_TERMS_VER = 2;

    private String phone;

    private String pass;
    private String userMobileId;

    public UpdateUserData(String userMobileId, String pass, String phone) {
        this.userMobileId = userMobileId;
        setPass(pass);
        setPhone(phone);
    }

    /**
     * Leaves pass and phone null, which TextUtils.isEmpty treats as empty: the checksum count is
     * 1, pass is left out and phone is sent as 0.
     */
    public UpdateUserData(String userMobileId) {
        this.userMobileId = userMobileId;
    }

    public String getChecksum() {
        StringBuilder sb = new StringBuilder();
        sb.append(App.getMobileId());
        sb.append(userMobileId);
        // Example: with a password the string ends in "2", without one it ends in "1"; the phone
        // never changes the count.
        int fields = 1;

        if (!TextUtils.isEmpty(getPass())) {
            fields += 1;
        }

        sb.append(fields);

        return WebServiceClient.getMD5Hash(sb.toString());
    }

    @Override
    public String toJson() {
        Map<String, Object> obj = new LinkedHashMap<String, Object>();
        obj.put("mobile_id", App.getMobileId());
        obj.put("checksum", WebServiceClient.getChecksumFromInput(this.getChecksum()));

        Map<String, Object> updateArr = new LinkedHashMap<String, Object>();

        if (!TextUtils.isEmpty(getPass())) {
            updateArr.put("pass", getPass());
        }

        if (!TextUtils.isEmpty(getPhone())) {
            updateArr.put("phone", getPhone());
        } else {
            // A missing phone is sent as the number 0, not as an empty string, so the key is
            // always present.
            updateArr.put("phone", 0);
        }

        obj.put("user_mobile_id", userMobileId);
        // The map is serialized and parsed back, so update_arr is nested as a parsed JSON value in
        // the outer object.
        obj.put("update_arr", JSONValue.parse(JSONValue.toJSONString(updateArr)));

        return JSONValue.toJSONString(obj);
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
