/*
 * Builds a password-reset request body: toJson writes the device's mobile id, a checksum over it
 * and the email into one JSON object.
 */
package pl.jaldevo.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.utils.WebServiceClient;

public class ResetPasswordParams implements SerializableToJson {

	public final String email;

	public ResetPasswordParams(String email) {
		this.email = email;
	}

	/**
	 * Hashes the mobile id joined to the email with no separator between them.
	 */
	public String getChecksum() {
		return WebServiceClient.getMD5Hash(App.getMobileId() + email);
	}

	@SuppressWarnings("unchecked")
	@Override
	public String toJson() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();

		map.put("mobile_id", App.getMobileId());
		map.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));
		map.put("email", email);
		return JSONValue.toJSONString(map);
	}

}
