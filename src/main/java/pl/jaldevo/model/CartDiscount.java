/*
 * Reads a discount integer from JSON shaped like {"result": {"result": 15}}. A missing key or a
 * non-integer value makes the constructor throw JSONException.
 */
package pl.jaldevo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CartDiscount {
    private final int discount;

    public CartDiscount(String result) throws JSONException {
        JSONObject jsonResult = new JSONObject(result);
        JSONObject jsonResultResult = jsonResult.getJSONObject("result");
        discount = jsonResultResult.getInt("result");
    }

    public int getDiscount() {
        return discount;
    }
}
