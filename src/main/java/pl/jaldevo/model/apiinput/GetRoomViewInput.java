/*
 * Builds the room-view request body and sets the inherited webMethodName field to getRoomView. The
 * checksum hashes the mobile id, repertoire id, seat type and the fixed channel constant in that
 * order. toJson sends the same values under re_id, seat_type and ks_id.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class GetRoomViewInput extends WebServiceInputObject implements SerializableToJson {

    public final static int SEAT_TYPE_NUMBERED = 1;
    public final static int SEAT_TYPE_NOT_NUMBERED = 2;
    public final static int SELL_CHANNEL_B24 = 3;

    /**
     * Defaults to SEAT_TYPE_NUMBERED. Any int passed to setExpectedSeatType is used unchecked in
     * both the checksum and the payload.
     */
    private int expectedSeatType = SEAT_TYPE_NUMBERED;


    public GetRoomViewInput(Integer eventId) {
        this.webMethodName = "getRoomView";
        this.repertoireId = eventId;
    }

    public final Integer repertoireId;


    @Override
    protected String getChecksum() {
        StringBuilder checksumString = new StringBuilder();

        checksumString.append(App.getMobileId()); //App mobile id - first param
        checksumString.append(repertoireId);
        checksumString.append(expectedSeatType);
        checksumString.append(SELL_CHANNEL_B24);
        return WebServiceClient.getMD5Hash(checksumString.toString());

    }


    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();
        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));
        mainPayload.put("re_id", repertoireId);
        mainPayload.put("seat_type", expectedSeatType);
        mainPayload.put("ks_id", SELL_CHANNEL_B24);
        return JSONValue.toJSONString(mainPayload);
    }

    /**
     * Call this before getChecksum or toJson for the new seat type to show up. Both read the
     * current value each time.
     */
    public void setExpectedSeatType(int expectedSeatType) {
        this.expectedSeatType = expectedSeatType;
    }




}
