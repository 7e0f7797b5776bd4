/*
 * Serializable value holding a place description, its section name, a count and a price variant
 * string. All four are set once in the constructor and only read afterwards.
 */
package pl.jaldevo.model;

import android.text.TextUtils;

import java.io.Serializable;

public class PlaceDescription implements Serializable {

    private String placeDescription;
    private String sectionName;

    private int count;
    private String priceVariant;

    public PlaceDescription(String placeDescription, String sectionName, int count, String priceVariant) {
        super();
        this.placeDescription = placeDescription;
        this.sectionName = sectionName;
        this.count = count;
        this.priceVariant = priceVariant;
    }

    public String getPlaceDescription() {
        return placeDescription;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * Counts as empty when the description is null or "", whatever the other fields hold.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(placeDescription);
    }

    public int getCount() {
        return count;
    }

    public String getPriceVariant() {
        return priceVariant;
    }

}
