/*
 * Turns server JSON responses into model objects using org.json, with every method static and no
 * shared state. Most parsers take the raw response text, build a JSONObject and read their payload
 * from a "result" key nested inside a top-level "result" object. The three error parsers and
 * parseEvent instead take an already-built JSONObject, and each error parser expects a different
 * layout. Required fields are read with get* calls, so a missing or mistyped field reaches the
 * caller as JSONException; a few fields fall back through opt*, null checks or caught exceptions.
 * parseSellerNames and seiralizeSellerNames form a round trip between a name list and a JSON array
 * string.
 */
package pl.jaldevo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.jaldevo.model.ErrorInfo;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.GetEventListResult;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.LoginUserResult;
import pl.jaldevo.model.MobileDealer;
import pl.jaldevo.model.PlaceDescription;
import pl.jaldevo.model.PriceAreaInfo;
import pl.jaldevo.model.RegisterUserResult;
import pl.jaldevo.model.RepertoireType;
import pl.jaldevo.model.Section;
import pl.jaldevo.model.TermsResult;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.model.UserData;
import pl.jaldevo.terms.repository.PolicyService;

public class JsonParser {

    /**
     * Expects the code and message under result.error; an absent level or a non-integer errorCode
     * throws JSONException.
     */
    public static ErrorInfo parseErrorInfo(final JSONObject json) throws JSONException {
        JSONObject error = json.getJSONObject("result").getJSONObject("error");
        return new ErrorInfo(error.getInt("errorCode"), error.getString("errorMessage"));
    }
    
    /**
     * Payment errors arrive as a top-level "errors" array. Each element contributes one ErrorInfo
     * from its code and message, and the whole list is wrapped in a single ErrorInfo, so an empty
     * array yields a wrapper around an empty list.
     */
    public static ErrorInfo parseErrorInfoPayment(final JSONObject json) throws JSONException {
        
        JSONArray errorArray = json.getJSONArray("errors");
        
        ArrayList<ErrorInfo> errInfo = new ArrayList<ErrorInfo>();
        
        for (int i = 0; i < errorArray.length(); i++) {
            // get returns a plain Object, so an element that is not a JSON object fails this cast
            // with ClassCastException rather than JSONException.
            JSONObject jobj = (JSONObject) errorArray.get(i);
            errInfo.add(new ErrorInfo(jobj.getInt("code"), jobj.getString("message")));
        }
        return new ErrorInfo(errInfo);
    }
    
    /**
     * Password-reset errors use another layout: the code sits in reset_client_password.err and the
     * text one level deeper, in its data.msg.
     */
    public static ErrorInfo parseErrorInfoPasswordReset(final JSONObject json) throws JSONException {
        JSONObject obj = json.getJSONObject("reset_client_password");
        int err = obj.getInt("err");
        String errMsg = obj.getJSONObject("data").getString("msg");
        return new ErrorInfo(err, errMsg);
    }

    /**
     * Each element of result.result becomes an Event through parseEvent, keeping response order.
     * The total comes from result.info.TotalItemCount and is read independently of the array
     * length.
     */
    public static GetEventListResult parseGetEventListResult(final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject result = json.getJSONObject("result");
        JSONArray r = result.getJSONArray("result");
        int n = r.length();
        Event[] events = new Event[n];
        for (int i = 0; i < n; i++) {
            events[i] = parseEvent(r.getJSONObject(i));
        }
        int totalNumberOfEvents = result.getJSONObject("info").getInt("TotalItemCount");
        return new GetEventListResult(events, totalNumberOfEvents);
    }
    
    /**
     * Never throws: any failure, including null or malformed input, yields an empty list rather
     * than a partly filled one. For example, ["A","B"] gives [A, B], while "oops" gives [].
     */
    public static List<String> parseSellerNames(String names) {
		List<String> sellerNames = new ArrayList<String>();
		try {
			JSONArray json = new JSONArray(names);
			int n = json.length();
			for (int i = 0; i < n; i++) {
				sellerNames.add(json.getString(i));
			}
		} catch (Exception e) {
			return new ArrayList<String>();
		}
		
		return sellerNames;
	}
    
    /**
     * Inverse of parseSellerNames: [A, B] becomes ["A","B"]. An empty list gives [], and a null
     * list throws NullPointerException.
     */
    public static String seiralizeSellerNames(List<String> names) throws JSONException {
    	JSONArray array = new JSONArray();
    	for (int i = 0; i < names.size(); i++) {
			array.put(names.get(i));
		}
    	return array.toString();
	}

    /**
     * google_maps may be JSON null and then maps to null, is_discount defaults to 0 through
     * optInt, and a missing image URL is replaced below. Every other field is required and throws
     * JSONException when absent.
     */
    public static Event parseEvent(final JSONObject json) throws JSONException {
        String googleMaps = json.isNull("google_maps") ? null : json.getString("google_maps");
        
        // The value is discarded; the read only probes whether event_image_url can be fetched as a
        // string.
        try
        {
        	//Fall back to the default image when the URL is missing
        	json.getString("event_image_url");
        }
        catch (Exception ex)
        {
        	// This writes into the caller's JSONObject, so the default stays in that object after
        	// parsing and is what the constructor call below reads.
        	json.put("event_image_url", "https://www.jaldevo.pl/public/users/def/o/b24_koncert_promo_l.png");
        }
        
        return new Event(json.getInt("repertoire_id"), json.getInt("seller_id"), json.getString("seller_name"),
                json.getInt("repertoire_date_time"), json.getString("title"), json.getString("title_description"),
                googleMaps, json.getString("address"), json.getString("room_name"),
                json.getString("room_address"), json.getString("room_post_code"), json.getString("room_city"),
                json.getInt("title_type_id"), json.getInt("title_id"), json
                        .getString("event_url"), json.getString("url_view_room"), json.getString("event_image_url"),
                json.getString("event_image_oryginal_url"),
                json.getInt("is_muzeum"), json.getString("muzeum_date_from"), json.getString("muzeum_date_to"),
                json.optInt("is_discount"));
    }

    /**
     * Returns the transactionId only when result is exactly the string SUCCESS, compared
     * case-sensitively. Any other value gives null, and an absent result key throws JSONException.
     */
    public static String parseTransactionId(final String responce) throws JSONException {
        JSONObject json = new JSONObject(responce);
        if (json.getString("result").equals("SUCCESS")) {
            return json.getString("transactionId");
        }
        return null;
    }

    /**
     * result.result is an object that maps numeric string keys to type names, e.g. {"3":"Concert"}
     * becomes RepertoireType("Concert", 3). A non-numeric key throws the unchecked
     * NumberFormatException from Integer.parseInt, and list order follows keys() iteration.
     */
    public static ArrayList<RepertoireType> parseGetEventTypeTask(final String response) throws JSONException {
        ArrayList<RepertoireType> eventTypes = new ArrayList<RepertoireType>();
        JSONObject json = new JSONObject(response);
        JSONObject result = json.getJSONObject("result").getJSONObject("result");
        String value;
        Iterator<String> keys = result.keys();
        int key;
        String keyStr;
        while (keys.hasNext()) {
            keyStr = keys.next();
            value = result.getString(keyStr);
            key = Integer.parseInt(keyStr);
            eventTypes.add(new RepertoireType(value, key));
        }
        return eventTypes;
    }

    /**
     * The Section constructor takes key first and then value, the reverse of the read order here.
     */
    public static ArrayList<Section> parseSectionsInfo(final String response) throws JSONException {
        ArrayList<Section> sectionList = new ArrayList<Section>();
        JSONObject json = new JSONObject(response);
        JSONArray r = json.getJSONObject("result").getJSONArray("result");
        for (int i = 0, n = r.length(); i < n; i++) {
            JSONObject obj = r.getJSONObject(i);
            String value = obj.getString("value");
            String key = obj.getString("key");
            sectionList.add(new Section(key, value));
        }
        return sectionList;
    }

    /**
     * One PriceAreaInfo per array element; option_price and option_price_surcharge are read as
     * strings, while the counts, ids and repertoire_limit are integers.
     */
    public static ArrayList<PriceAreaInfo> parsePriceArea(final String response) throws JSONException {
        ArrayList<PriceAreaInfo> priceAreas = new ArrayList<PriceAreaInfo>();
        JSONObject json = new JSONObject(response);
        JSONArray result = json.getJSONObject("result").getJSONArray("result");
        for (int i = 0, n = result.length(); i < n; i++) {
            JSONObject price = result.getJSONObject(i);
            priceAreas.add(new PriceAreaInfo(price.getInt("price_area_free_places"), price.getInt("price_area_id"), price
                    .getString("price_area_name"), price.getInt("option_price_id"), price.getString("option_price_name"),
                    price.getString("option_price"), price.getInt("repertoire_limit"), price.getString("option_price_surcharge")));
        }
        return priceAreas;
    }

    /**
     * Reads the boolean at result.result; org.json getBoolean also accepts the strings "true" and
     * "false".
     */
    public static Boolean parseTrnConfirmResult(final String response) throws JSONException {
        return new JSONObject(response).getJSONObject("result").getBoolean("result");
    }

    /**
     * Collapses rows that share a qr_code into one Ticket, and every row's description is
     * attached. The first row for a code builds the Ticket. Each later row adds 1 to numberTicket
     * when its place description is non-empty, and otherwise adds that row's number_ticket.
     * Example: rows for code Q are a first row with number_ticket 2, then a row with a non-empty
     * description, then an empty one with number_ticket 3; the later two add 1 and then 3 to
     * whatever count the first row set.
     */
    public static List<Ticket> parseGetTicketResult(final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray r = json.getJSONObject("result").getJSONArray("result");

        int n = r.length();

        Map<String, Ticket> result = new HashMap<String, Ticket>();
        JSONObject obj;
        String qrCode;
        PlaceDescription description;

        for (int i = 0; i < n; i++) {
            obj = r.getJSONObject(i);
            qrCode = obj.getString("qr_code");
            description = new PlaceDescription(obj.getString("place_description"), obj.getString("section_name"), obj
                    .getInt("number_ticket"), obj.getString("option_pricing"));
            if (!result.containsKey(qrCode)) {
                // transaction_id is optional and defaults to 0; unlike in parseEvent, google_maps
                // is required here.
                Ticket ticket = new Ticket(obj.optInt("transaction_id", 0), obj.getInt("repertoire_id"), obj.getInt("seller_id"), obj
                        .getInt("repertoire_date_time"), obj.getString("title"), obj.getString("seller_name"), obj
                        .getString("address"), obj.getString("google_maps"), obj.getString("additional_description"), obj
                        .getString("event_url"), obj.getString("room_name"), obj.getString("room_address"), obj
                        .getString("room_post_code"), obj.getString("room_city"), obj.getString("section_name"), obj
                        .getInt("title_type_id"), obj.getInt("sales_channel"), qrCode, obj.getInt("number_ticket"),
                        obj.getInt("is_muzeum"), obj.getString("muzeum_date_from"), obj.getString("muzeum_date_to"),
                        obj.getString("option_pricing"));
                ticket.addPlaceDescription(description);
                result.put(qrCode, ticket);
            }
            else {
                Ticket ticket = result.get(qrCode);
                if(!description.isEmpty()){
                	ticket.numberTicket++;
                }else{
                	ticket.numberTicket += obj.getInt("number_ticket");
                }
                ticket.addPlaceDescription(description);
            }
        }
        // The values come from a HashMap, so the tickets are not returned in response order.
        return new ArrayList<Ticket>(result.values());
    }

    public static GetVersionResult parseGetVersion(final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject result = json.getJSONObject("result").getJSONObject("result");
        return new GetVersionResult(result.getInt("version_number"), result.getBoolean("compatibility"));
    }

    /**
     * Only seller_id and seller_name are copied; the other fields of each element are ignored.
     */
    public static List<MobileDealer> parseGetMobileDealers(final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray r = json.getJSONObject("result").getJSONArray("result");
        int n = r.length();
        List<MobileDealer> result = new ArrayList<MobileDealer>();
        JSONObject obj;
        for (int i = 0; i < n; i++) {
            obj = r.getJSONObject(i);
            MobileDealer md = new MobileDealer();
            md.setSellerId(obj.getInt("seller_id"));
            md.setSellerName(obj.getString("seller_name"));
            result.add(md);
        }
        return result;
    }

    public static String parseResetPasswordResult(final String response) throws JSONException {
        return new JSONObject(response).getJSONObject("result").getJSONObject("result").getString("msg");
    }
    
    public static TermsResult parseTermsResult(final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject result = json.getJSONObject("result").getJSONObject("result");
        return new TermsResult(result.getInt("current_version"), result.getString("terms"), result.getBoolean("accepted"));
    }

    /**
     * The payload at result.result is read as a single string and handed to Policy.of.
     */
    public static PolicyService.Policy parseCmsResult(final String response) throws JSONException {
    	return PolicyService.Policy.of(new JSONObject(response).getJSONObject("result").getString("result"));
    }

	/**
	 * Registration and login (next method) read the same user_mobile_id field from result.result.
	 */
	public static RegisterUserResult parseRegisterUserResult(final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject result = json.getJSONObject("result").getJSONObject("result");
        return new RegisterUserResult(result.getInt("user_mobile_id"));
    }
    
    public static LoginUserResult parseLoginResult(final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject result = json.getJSONObject("result").getJSONObject("result");
        return new LoginUserResult(result.getInt("user_mobile_id"));
    }

    public static Boolean parseRegisterDeviceResult(final String response) throws JSONException {
        return new JSONObject(response).getJSONObject("result").getBoolean("result");
    }
    
    /**
     * result.result itself is required, but email, phone and tos_version are each optional. A
     * failed read leaves only that field unset on UserData, and the rest still load.
     */
    public static UserData parseUserData(final String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject result = json.getJSONObject("result").getJSONObject("result");
        
        UserData userData = new UserData();
        
        try { userData.setEmail(result.getString("email")); } catch (Exception ex) {}
        try { userData.setPhone(result.getString("phone")); } catch (Exception ex) {}
        try { userData.setTermsVersion(result.getInt("tos_version")); } catch (Exception ex) {}
        
        return userData;
    }
    
    /**
     * True only when success is exactly 1; 0, 2 or any other integer gives false, and a missing
     * field throws JSONException.
     */
    public static Boolean parseUpdateData(final String response) throws JSONException {
        return new JSONObject(response).getJSONObject("result").getJSONObject("result").getInt("success") == 1;
    }
    
}
