/*
 * Builds the JSON request body for registering a ticket order. getChecksum joins the device mobile
 * id, user id, repertoire id, section/ticket-type string and the number of order entries, then
 * MD5-hashes the result. parseToJson passes that hash through
 * WebServiceClient.getChecksumFromInput and writes the fields in a fixed order. The order entries
 * follow as an array of key/value objects.
 */
package pl.jaldevo.model.apiinput;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.TrnRegisterTicket;
import pl.jaldevo.utils.WebServiceClient;

public class TrnRegisterBilety24Input implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the other fields this one is not final, so it can change after construction and
	 * alters the checksum.
	 */
	public int userMobileId;
    public final int repertoireId;
    public final String sectionIdTicketType;
    public final TrnRegisterTicket[] arrOrder;

   
	public TrnRegisterBilety24Input(int userMobileId, int repertoireId, String sectionIdTicketType, TrnRegisterTicket[] arrOrder) {
        this.userMobileId = userMobileId;
        this.repertoireId = repertoireId;
        this.sectionIdTicketType = sectionIdTicketType;
        this.arrOrder = arrOrder;
    }

    public String getChecksum() {
        StringBuilder sb = new StringBuilder();
        sb.append(App.getMobileId());
        sb.append(userMobileId);
        sb.append(repertoireId);
        sb.append(sectionIdTicketType);
        // Only the count of order entries enters the checksum, not their keys or values; a null
        // array throws here.
        sb.append(arrOrder.length);

        return WebServiceClient.getMD5Hash(sb.toString());
    }

    public String parseToJson() throws JSONException {
        // A LinkedHashMap keeps keys in insertion order, so the JSON lists mobile_id, checksum,
        // the ids and then arrOrder.
        Map<String, Object> obj = new LinkedHashMap<String, Object>();
        obj.put("mobile_id", App.getMobileId());
        obj.put("checksum", WebServiceClient.getChecksumFromInput(this.getChecksum()));
        obj.put("user_mobile_id", userMobileId);
        obj.put("repertoire_id", repertoireId);
        obj.put("section_id_ticket_type", sectionIdTicketType);


        JSONArray jsonArray = new JSONArray();

        // Each ticket becomes {"key":…, "value":…}, in the same order as arrOrder.
        for (int i = 0; i < arrOrder.length; i++) {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("key", arrOrder[i].key);
            jsonObj.put("value", arrOrder[i].value);

            jsonArray.put(jsonObj);
        }

        obj.put("arrOrder", jsonArray);

        String json = JSONValue.toJSONString(obj);

        return json;
    }
}
