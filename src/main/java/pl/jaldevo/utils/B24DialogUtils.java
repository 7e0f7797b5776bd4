/*
 * Shows a two-button dialog that tells the user the largest number of tickets they may order. The
 * message is built from string resources, with the count and its word form taken from
 * B24StringUtils.
 */
package pl.jaldevo.utils;

import android.app.Dialog;
import android.content.Context;

import com.jalvito.util.DialogUtil;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;

public class B24DialogUtils {

	public static void notifyAboutMaxTicketsCount(Context context, int maxTickets, final CustomOnClickListener customOnClickListener) {
        Dialog dialog = DialogUtil.showTwoOptionsDialog(
        	context, 
        	String.format(context.getString(R.string.you_can_order_max_tickets_count), maxTickets, B24StringUtils.getTicketsString(context, maxTickets)),
        	context.getString(R.string.max_tickets_amount), 
        	context.getString(R.string.to_cart), 
        	context.getString(R.string.dialog_button_ok), 
        	customOnClickListener, null);
        
        // The dialog is used only if DialogUtil returned one; being cancelable, it can then be
        // dismissed without pressing either button.
        if (dialog!=null) {
        	dialog.setCancelable(true);
        }
	}
}
