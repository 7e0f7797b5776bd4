/*
 * Immutable serializable record of a key, value, name, price and surcharge.
 */
package pl.jaldevo.model;

import java.io.Serializable;

public class TrnRegisterTicket implements Serializable {

	private static final long serialVersionUID = 1L;

	public final int key;

	public final int value;

	public final float price;

	public final String name;

	public final float surcharge;

	public TrnRegisterTicket(int key, int value, float price, String name, float surcharge) {
		this.key = key;
		this.value = value;
		this.price = price;
		this.name = name;
		this.surcharge = surcharge;
	}

	/**
	 * The text form lists key, value, price and name; surcharge is not included.
	 */
	@Override
	public String toString() {
		return "TrnRegisterTicket [key=" + key + ", value=" + value + ", price=" + price + ", name=" + name + "]";
	}

}
