/*
 * Static entry points that call sites use to report purchases, cart additions, logins, searches,
 * sign-ups, checkout starts and event views; the parameter lists fix what data each call site must
 * pass, and no body uses that data.
 */
package pl.jaldevo.utils;

/**
 * Analytics hooks. Every method is currently a no-op.
 */
public class AnswersLogger {

	public static void logPurchase(float price, int ticketsCount, boolean here) {
	}

	/**
	 * Same event as the three-argument form, but also taking an order id.
	 */
	public static void logPurchase(float price, int ticketsCount, boolean here, String orderSyntheticId) {
	}

	public static void logAddToCart(float totalPrice, String repertoireId, String repertoireName, boolean succesfully) {
	}

	public static void logLogin(String email, boolean success) {
	}

	public static void logSearch(String title, String date, Integer price, Integer place) {
	}

	public static void logSignUp(String signUpMethod, boolean loggedIn, boolean success) {
	}

	public static void logStartCheckout(float value, int itemsSize, String content) {
	}

	public static void logStartPurchase(float currentCartsPrice, int size) {
	}

	public static void logEventDetails(String repertoireId, String title) {
	}

}
