/*
 * Builds a request body from a repertoire id and a section/ticket-type string. getChecksum hashes
 * the mobile id, the id and the string joined in that order. toJson sends the same values under
 * mobile_id, repertoire_id and section_id_ticket_type, after the checksum.
 */
package pl.jaldevo.model.apiinput;

import com.jalvito.util.LogUtil;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class GetPriceAreaInput implements SerializableToJson {

    public final int repertoireId;
    public final String sectionIdTicketType;

    public GetPriceAreaInput(int repertoireId, String sectionIdTicketType) {
        this.repertoireId = repertoireId;
        this.sectionIdTicketType = sectionIdTicketType;
        // Every construction passes the raw section string to LogUtil.logD, before any request is
        // built.
        LogUtil.logD("0/1 DEBUG " + sectionIdTicketType);
    }

    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id - first param
        checksumString.append(repertoireId);
        checksumString.append(sectionIdTicketType);
        return WebServiceClient.getMD5Hash(checksumString.toString());

    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));
        mainPayload.put("repertoire_id", repertoireId);
        mainPayload.put("section_id_ticket_type", sectionIdTicketType);
        return JSONValue.toJSONString(mainPayload);
    }
}
