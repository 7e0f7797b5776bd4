/*
 * Immutable description of one price option within a price area. It holds the free place count,
 * area id and name, option id and name, a repertoire limit, and the option price and surcharge as
 * strings.
 */
package pl.jaldevo.model;

public class PriceAreaInfo {

	public final int priceAreaFreePlaces;
	public final int priceAreaId;
	public final String priceAreaName;
	public final int optionPriceId;
	public final String optionPriceName;
	public final String optionPrice;
	public final int repertoireLimit;
    public final String optionPriceSurcharge;
	
	public PriceAreaInfo(int priceAreaFreePlaces, int priceAreaId,
			String priceAreaName, int optionPriceId, String optionPriceName,
			String optionPrice, int repertoireLimit, String optionPriceSurcharge) {
		super();
		this.priceAreaFreePlaces = priceAreaFreePlaces;
		this.priceAreaId = priceAreaId;
		this.priceAreaName = priceAreaName;
		this.optionPriceId = optionPriceId;
		this.optionPriceName = optionPriceName;
		this.optionPrice = optionPrice;
		this.repertoireLimit = repertoireLimit;
        this.optionPriceSurcharge = optionPriceSurcharge;
	}

	/**
	 * The surcharge is not included in this text.
	 */
	@Override
	public String toString() {
		return "PriceAreaInfo [priceAreaFreePlaces=" + priceAreaFreePlaces
				+ ", priceAreaId=" + priceAreaId + ", priceAreaName="
				+ priceAreaName + ", optionPriceId=" + optionPriceId
				+ ", optionPriceName=" + optionPriceName + ", optionPrice="
				+ optionPrice + ", repertoireLimit=" + repertoireLimit + "]";
	}

    /**
     * Example: option "Normal" in area "Balcony" gives "Normal (Balcony)".
     */
    public String getOptionName() {
        return optionPriceName + " (" +priceAreaName +")";
    }
}
