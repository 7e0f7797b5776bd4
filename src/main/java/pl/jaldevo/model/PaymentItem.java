/*
 * One payment line: label, unit price and quantity, with the total computed once at construction.
 * parseToJson writes all four values into a new JSONObject.
 */
package pl.jaldevo.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentItem implements Serializable {
	public final String label;
	public final float price;
	public final int quantity;
	public final float total;

	public PaymentItem(String label, float price, int quantity) {
		super();
		this.label = label;
		this.price = price;
		this.quantity = quantity;
		// Example: price 12.5 and quantity 3 give 37.5. This is float arithmetic, so a value such
		// as 0.1 times 3 may not come out exact.
		this.total = quantity * price;
	}

	/**
	 * JSONObject rejects NaN or infinite numbers with JSONException, so a non-finite price or
	 * total makes this throw.
	 */
	public JSONObject parseToJson() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("label", label);
		result.put("price", price);
		result.put("quantity", quantity);
		result.put("total", total);
		return result;
	}

	@Override
	public String toString() {
		return "PaymentItem [label=" + label + ", price=" + price
				+ ", quanity=" + quantity + ", total=" + total + "]";
	}

}
