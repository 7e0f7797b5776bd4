/*
 * Lists price variants for unnumbered tickets, each drawn by a NotNumberedPriceVariantView. Each
 * view shows how many tickets of that variant the shared TicketsCart holds and whether more can be
 * added. The cart is not passed to the constructor, so setTicketsCart has to be called before rows
 * are drawn or isAnyTicketFromThisSectionInCart is used.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pl.jaldevo.model.room.NotNumberedPriceVariant;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.view.NotNumberedPriceVariantView;

public class NotNumberedPriceVariantsAdapter extends BaseAdapter {
	
	private TicketsCart cart;
	private List<NotNumberedPriceVariant> priceVariants;
	private Context context;
	private NotNumberedPriceVariantView.TicketsInCartChanged listener;

	public NotNumberedPriceVariantsAdapter(Context context, List<NotNumberedPriceVariant> list){
		this.context = context;
		priceVariants = list;
	}

	@Override
	public int getCount() {
		return priceVariants.size();
	}

	@Override
	public Object getItem(int index) {
		return priceVariants.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		NotNumberedPriceVariantView view;
		if(convertView==null){
			view = (NotNumberedPriceVariantView) createView();
		}else{
			view = (NotNumberedPriceVariantView) convertView;
		}
		NotNumberedPriceVariant nnpv = (NotNumberedPriceVariant) this.getItem(index);
		// Passes the cart's maximum ticket count along with each variant model.
		view.setPriceVariantModel(nnpv, cart.getMaxTicketsCount());
		view.setAmount(cart.countTicketsForVariant(nnpv));
		// A row is marked full if the cart refuses any further ticket at all, or refuses this
		// variant in particular.
		view.setCartIsFull(!cart.canAddTicket()||!cart.canAddNNTicket(nnpv));
		// The listener is set again on every bind, so recycled views always carry the current one.
		view.setTicketsInCartChangedListener(listener);
		return view;
	}

	private View createView() {
		return new NotNumberedPriceVariantView(context);
	}

	public void setTicketsInCartChangedListener(
			NotNumberedPriceVariantView.TicketsInCartChanged lsnr) {
		listener = lsnr;
	}

	public void setTicketsCart(TicketsCart cart) {
		this.cart = cart;
		
	}

	/**
	 * Stops at the first variant with a positive count in the cart, and returns false for an empty
	 * variant list.
	 */
	public boolean isAnyTicketFromThisSectionInCart() {
		boolean isAnyTicketFromThisSectionInCart = false;
		for(NotNumberedPriceVariant npv: priceVariants){
			if(cart.countTicketsForVariant(npv)>0){
				isAnyTicketFromThisSectionInCart = true;
				break;
			}
		}
		return isAnyTicketFromThisSectionInCart;
	}

}
