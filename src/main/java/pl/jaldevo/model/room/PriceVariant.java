/*
 * One price option within a price group: id, label, price in hundredths and an optional colour
 * parsed from a hex string. price and price_option are required, while price_color may be absent.
 */
package pl.jaldevo.model.room;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wariant ceny
 */
public class PriceVariant {
  private int priceVariantId;
  private String label;
  private int price;
  private int color;

  public static PriceVariant createFromJson(int priceVariantId, JSONObject json) throws JSONException {
    PriceVariant pv = new PriceVariant();
    pv.priceVariantId = priceVariantId;

    pv.price = json.getInt("price");
    pv.label = json.getString("price_option");

    // optString gives "" when the key is missing; the literal text "null" is skipped too, and
    // color then stays 0.
    String hexColor = json.optString("price_color");
    if (!TextUtils.isEmpty(hexColor) && !hexColor.equals("null")) {
      // Adds a fully opaque alpha byte to a six-digit hex colour, e.g. "#12ab34" becomes
      // "#ff12ab34" before parsing.
      pv.color = Color.parseColor(hexColor.replace("#", "#ff"));
    }

    return pv;
  }

  public String getLabel() {
    return label;
  }

  public int getColor() {
    return color;
  }

  public float getPriceAsFloat() {
    return this.price / 100f;
  }

  public int getPriceVariantId() {
    return priceVariantId;
  }

  public int getPrice() {
    return price;
  }
}
