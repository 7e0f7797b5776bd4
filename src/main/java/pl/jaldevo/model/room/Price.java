/*
 * Builds a price group from a JSON object whose keys are price variant ids and whose values
 * describe each variant. After parsing, it prepares one display label per variant, so both lists
 * share the same order and index.
 */
package pl.jaldevo.model.room;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grupa cenowa
 */
public class Price {
  private int priceSectionId;
  private List<PriceVariant> priceVariants = new ArrayList<PriceVariant>();
  private List<String> variantsLabels = new ArrayList<String>();

  /**
   * Example: label "Normal" with price 1250 gives "Normal - 12.50 PLN". String.format uses the
   * default locale, so the decimal separator may be a comma.
   */
  private static final String priceVariantLabelFormat = "%s - %.2f PLN";

  public static Price createFromJson(int priceSectionId, JSONObject json) throws JSONException {
    Price p = new Price();
    p.priceSectionId = priceSectionId;

    for (Iterator<String> iter = json.keys(); iter.hasNext();) {
      // Every key must be an integer string, or Integer.parseInt throws NumberFormatException.
      String priceVariantId = iter.next();

      PriceVariant pv = PriceVariant.createFromJson(Integer.parseInt(priceVariantId), json.optJSONObject(priceVariantId));
      p.priceVariants.add(pv);
    }

    // Labels are built in a second pass over the finished list, so variantsLabels.get(i) describes
    // priceVariants.get(i).
    for (PriceVariant pv : p.priceVariants) {
      String label = String.format(priceVariantLabelFormat, pv.getLabel(), pv.getPriceAsFloat());
      p.variantsLabels.add(label);
    }

    return p;
  }

  public List<String> getVariantsLabels() {
    return variantsLabels;
  }

  public List<PriceVariant> getPriceVariants() {
    return priceVariants;
  }

  public int getPriceSectionId() {
    return priceSectionId;
  }

}
