/*
 * Picks the word form for a ticket count: one resource for exactly 1, one for 2 to 4, and one for
 * every other value, so 3 uses ticket_2 while 22 and 0 use ticket_3.
 */
package pl.jaldevo.utils;

import android.content.Context;

import pl.jaldevo.R;

public class B24StringUtils {

	public static String getTicketsString(Context context, int ticketsCount) {
		String ticketsCountString = "";
		switch (ticketsCount) {
			case 1:
				ticketsCountString += context.getString(R.string.ticket_1);
				break;

			case 2:
			case 3:
			case 4:
				ticketsCountString += context.getString(R.string.ticket_2);
				break;

			default:
				ticketsCountString += context.getString(R.string.ticket_3);
				break;
		}
		return ticketsCountString;
	}
}
