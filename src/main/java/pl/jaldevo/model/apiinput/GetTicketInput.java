/*
 * Builds a ticket query body from optional search keys and optional user, card and account fields
 * set through setters. Whichever of repertoireId, sellerId and sessionId are set go into a nested
 * arrSearch object, while the checksum records only how many are set, not their values. The other
 * three fields are always present, and a null becomes 0 in both the checksum and the payload.
 */
package pl.jaldevo.model.apiinput;

import java.util.LinkedHashMap;

import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

public class GetTicketInput implements SerializableToJson {

    private Integer repertoireId;
    private Integer sellerId;
    private String sessionId;

    private Integer userMobileId;
    private String cardCode;
    private String accountNumber10;

    public Integer getRepertoireId() {
        return repertoireId;
    }

    public Integer getSellerId() {
        return sellerId;
    }


    public Integer getUserMobileId() {
        return userMobileId;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getAccountNumber10() {
        return accountNumber10;
    }

    public void setRepertoireId(Integer repertoireId) {
        this.repertoireId = repertoireId;
    }

    public void setSellerId(Integer sellerId) {
        this.sellerId = sellerId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserMobileId(Integer userMobileId) {
        this.userMobileId = userMobileId;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public void setAccountNumber10(String accountNumber10) {
        this.accountNumber10 = accountNumber10;
    }

    /**
     * Always returns TYPE_BY_USER (0), whatever fields are set.
     */
    public int getType() {
        return TYPE_BY_USER;
    }

    public static int getTypeByUser() {
        return TYPE_BY_USER;
    }

    public static final int TYPE_BY_USER = 0;

    /*
    S_TR (checksum):
    mobile_id, number of set arrSearch fields (repertoire_id, seller_id, session_id), user_mobile_id, cardCode, accountNumber10
     */
    public String getChecksum() {
        StringBuilder checksumString = new StringBuilder();
        checksumString.append(App.getMobileId()); //App mobile id - first param


        // Each set search key adds one, so the count runs from 0 to 3 and equals the number of
        // entries toJson puts in arrSearch.
        int S_TR_fields_controllable_items =  sessionId != null   ? 1 : 0;
        S_TR_fields_controllable_items += (repertoireId != null) ? 1 : 0;
        S_TR_fields_controllable_items += sellerId != null  ? 1 : 0;

        checksumString.append(S_TR_fields_controllable_items);
        // Example: repertoireId 5, sessionId "abc" and cardCode "C1", with the rest null, hash M
        // followed by "2", "0", "C1", "0", that is M20C10.
        if (userMobileId != null) {
            checksumString.append(userMobileId);
        } else { checksumString.append(0); }

        if (cardCode != null) {
            checksumString.append(cardCode);
        } else { checksumString.append(0); }

        if (accountNumber10 != null) {
            checksumString.append(accountNumber10);
        } else {
            checksumString.append(0);
        }
        return WebServiceClient.getMD5Hash(checksumString.toString());

    }

    @Override
    public String toJson() {
        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();

        mainPayload.put("mobile_id", App.getMobileId());
        // The checksum reads the same fields as the payload below, so every setter must run before
        // toJson.
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));

        // Keys are added only when non-null, so an empty object is sent when no search key is set.
        LinkedHashMap<String, Object> arrSearch = new LinkedHashMap<>();

        if (repertoireId != null) {
            arrSearch.put("repertoire_id", repertoireId);
        }

        if (sellerId != null) {
            arrSearch.put("seller_id", sellerId);
        }
        if (sessionId != null) {
            arrSearch.put("session_id", sessionId);
        }

        mainPayload.put("arrSearch", arrSearch);


        if (userMobileId != null) {
            mainPayload.put("user_mobile_id", userMobileId);
        } else {
            // user_mobile_id falls back to the number 0, but cardCode and accountNumber10 fall
            // back to the string "0". Either way the checksum saw the character 0.
            mainPayload.put("user_mobile_id", 0);
        }

        if (cardCode != null) {
            mainPayload.put("cardCode", cardCode);
        } else {
            mainPayload.put("cardCode", "0");
        }

        if (accountNumber10 != null) {
            mainPayload.put("accountNumber10", accountNumber10);
        } else {
            mainPayload.put("accountNumber10", "0");
        }


        return JSONValue.toJSONString(mainPayload);
    }

}
