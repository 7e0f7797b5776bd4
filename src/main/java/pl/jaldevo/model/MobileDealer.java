/*
 * Plain holder for one seller's numeric id and display name, filled and read through setters and
 * getters with no checks.
 */
package pl.jaldevo.model;

/**
 * Sprzedawca (instytucja) do wyboru w ustawieniach
 */
public class MobileDealer {

	private int sellerId;
	private String sellerName;

	public int getSellerId() {
		return sellerId;
	}

	public void setSellerId(int sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
}
