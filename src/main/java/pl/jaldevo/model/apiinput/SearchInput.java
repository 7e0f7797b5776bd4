/*
 * Builds a paged search request from thirteen optional criteria set through setters, plus page and
 * countPerPage. toJson collects the criteria into a map, drops every null entry and nests the
 * result as arrSearch. getChecksum does not hash criteria values. It counts the criteria that are
 * set and appends page and countPerPage only when present.
 */
package pl.jaldevo.model.apiinput;

import com.jalvito.util.ValidationUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.simple.JSONValue;

import pl.jaldevo.App;
import pl.jaldevo.model.SerializableToJson;
import pl.jaldevo.utils.WebServiceClient;

/*
Search request: mobile_id, checksum (S_PS), arrSearch with the set search fields, page, countPerPage.
 */
public class SearchInput implements SerializableToJson, Serializable {

    /**
     * Fixed serialization version. Changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1;

    private Integer mRepertoireId;
    private String mSellerId;
    private String mSellerName;
    private String mTitle;
    private Integer mTitleId;
    private String mRoomName;
    private String mRoomAdress;
    private String mRoomCity;
    private String mAdress;
    private Integer mRepertoireDateTimeFrom;
    private Integer mRepertoireDateTimeTo;
    /**
     * Three states: null leaves this criterion out, while true and false are sent as 1 and 0 by
     * getTitlePromotedAPIFriendly.
     */
    private Boolean mTitlePromoted;
    private Integer mPage;
    private Integer mCountPerPage;
    /**
     * Type ids for arr_title_type, set only through setRepertoireTypesArray. The array counts as
     * one criterion however many ids it holds, even when it is empty.
     */
    private Integer[] mTitleTypeId;

    public Boolean getTitlePromoted() {
        return mTitlePromoted;
    }

    public void setTitlePromoted(Boolean titlePromoted) {
        mTitlePromoted = titlePromoted;
    }

    public Integer getRepertoireId() {
        return mRepertoireId;
    }

    /**
     * Setters taking int box the value, so once set, such a criterion cannot go back to null and
     * stays counted.
     */
    public void setRepertoireId(int repertoireId) {
        mRepertoireId = repertoireId;
    }

    public String getSellerId() {
        return mSellerId;
    }

    public void setSellerId(String sellerId) {
        mSellerId = sellerId;
    }

    public String getSellerName() {
        return mSellerName;
    }

    public void setSellerName(String sellerName) {
        mSellerName = sellerName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Integer getTitleId() {
        return mTitleId;
    }

    public void setTitleId(int titleId) {
        mTitleId = titleId;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public void setRoomName(String roomName) {
        mRoomName = roomName;
    }

    public String getRoomAdress() {
        return mRoomAdress;
    }

    public void setRoomAdress(String roomAdress) {
        mRoomAdress = roomAdress;
    }

    public String getRoomCity() {
        return mRoomCity;
    }

    public void setRoomCity(String roomCity) {
        mRoomCity = roomCity;
    }

    public String getAdress() {
        return mAdress;
    }

    public void setAdress(String adress) {
        mAdress = adress;
    }

    public Integer getRepertoireDateTimeFrom() {
        return mRepertoireDateTimeFrom;
    }

    public void setRepertoireDateTimeFrom(int repertoireDateTimeFrom) {
        mRepertoireDateTimeFrom = repertoireDateTimeFrom;
    }

    public Integer getRepertoireDateTimeTo() {
        return mRepertoireDateTimeTo;
    }

    public void setRepertoireDateTimeTo(int repertoireDateTimeTo) {
        mRepertoireDateTimeTo = repertoireDateTimeTo;
    }

    public Integer getPage() {
        return mPage;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public Integer getCountPerPage() {
        return mCountPerPage;
    }

    public void setCountPerPage(int countPerPage) {
        mCountPerPage = countPerPage;
    }

    public String getChecksum() {

        StringBuilder checksumString = new StringBuilder();
        checksumString.append(App.getMobileId());

        // Thirteen tests follow, one for each criterion toJson can put in arrSearch. Each adds 1
        // when that criterion is present.
        int S_PS_fields_I = 0;

        S_PS_fields_I += (mRepertoireId != null) ? 1 : 0;
        S_PS_fields_I += (mTitleId != null) ? 1 : 0;
        S_PS_fields_I += mSellerId != null ? 1 : 0;
        S_PS_fields_I += mSellerName != null ? 1 : 0;
        S_PS_fields_I += ValidationUtil.getStringIfNotNull(mTitle) != null ? 1 : 0;
        S_PS_fields_I += mTitleTypeId != null ? 1 : 0;
        S_PS_fields_I += ValidationUtil.getStringIfNotNull(mRoomName) != null ? 1 : 0;
        S_PS_fields_I += ValidationUtil.getStringIfNotNull(mRoomAdress) != null ? 1 : 0;
        S_PS_fields_I += ValidationUtil.getStringIfNotNull(mRoomCity) != null ? 1 : 0;
        S_PS_fields_I += ValidationUtil.getStringIfNotNull(mAdress) != null ? 1 : 0;
        S_PS_fields_I += mRepertoireDateTimeFrom != null ? 1 : 0;
        S_PS_fields_I += mRepertoireDateTimeTo != null ? 1 : 0;
        S_PS_fields_I += mTitlePromoted != null ? 1 : 0;

        checksumString.append(S_PS_fields_I);


        // Unlike GetTicketInput, which appends 0 for missing fields, an unset page or countPerPage
        // adds nothing here. Example: repertoireId 7, titlePromoted false, page 1 and countPerPage
        // 20 give M followed by "2", "1", "20", that is M2120.
        if (mPage != null) {
            checksumString.append(mPage);
        }

        if (mCountPerPage != null) {
            checksumString.append(mCountPerPage);
        }

        return WebServiceClient.getMD5Hash(checksumString.toString());


    }

    @Override
    public String toJson() {


        LinkedHashMap<String, Object> arrSearchFields = new LinkedHashMap<>();
        arrSearchFields.put("repertoire_id", getRepertoireId());
        arrSearchFields.put("seller_id", getSellerId());
        arrSearchFields.put("seller_name", getSellerName());
        arrSearchFields.put("title", getTitle());
        arrSearchFields.put("title_id", getTitleId());


        // Built as an org.json array and added only when type ids were set. An empty array is
        // still added.
        JSONArray repertoireTypeArray = new JSONArray();
        if (mTitleTypeId != null) {
            for (int i = 0; i < mTitleTypeId.length; i++) {
                repertoireTypeArray.put(mTitleTypeId[i]);
            }

            arrSearchFields.put("arr_title_type", repertoireTypeArray); //this is optional
        }

        arrSearchFields.put("room_name", ValidationUtil.getStringIfNotNull(getRoomName()));
        arrSearchFields.put("room_address", ValidationUtil.getStringIfNotNull(getRoomAdress()));
        arrSearchFields.put("room_city", ValidationUtil.getStringIfNotNull(getRoomCity()));
        arrSearchFields.put("adress", ValidationUtil.getStringIfNotNull(getAdress()));
        arrSearchFields.put("repertoire_date_time_from", getRepertoireDateTimeFrom());
        arrSearchFields.put("repertoire_date_time_to", getRepertoireDateTimeTo());
        arrSearchFields.put("title_promoted", getTitlePromotedAPIFriendly());


        // Removing through the iterator is what allows entries to be deleted while walking the
        // map. Any criterion that is null at this point, such as an unset titlePromoted, is left
        // out of arrSearch entirely.
        Iterator<Map.Entry<String, Object>> it = arrSearchFields.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry current = it.next();
            if (current.getValue() == null) { //lets filter out the null values in array
                it.remove();
            }

        }

        LinkedHashMap<String, Object> mainPayload = new LinkedHashMap<>();

        // arrSearch is serialized to text and parsed back with json-simple, so the payload holds
        // json-simple values, including the type-id list.
        String arrFieldsJSON = JSONValue.toJSONString(arrSearchFields);

        mainPayload.put("mobile_id", App.getMobileId());
        mainPayload.put("checksum", WebServiceClient.getChecksumFromInput(getChecksum()));
        mainPayload.put("arrSearch", JSONValue.parse(arrFieldsJSON));
        // page and countPerPage are not filtered, so when unset they are sent as JSON null.
        mainPayload.put("page", getPage());
        mainPayload.put("countPerPage", getCountPerPage());

        return JSONValue.toJSONString(mainPayload);
    }


    /**
     * Maps the Boolean to the 1/0 form sent in arrSearch. It returns null when unset, so the
     * filter in toJson drops the key.
     */
    private Integer getTitlePromotedAPIFriendly() {
        if (mTitlePromoted == null) { // skip if not needed
            return null;
        }
        return mTitlePromoted ? 1 : 0;
    }


    /**
     * Stores the caller's array reference, so later changes to that array show up in the next
     * getChecksum and toJson.
     */
    public void setRepertoireTypesArray(Integer[] types) {
        mTitleTypeId = types;
    }
}
