/*
 * Serializable snapshot of a paged list adapter's state, holding the total item count, the last
 * downloaded page and the element list in final fields set once.
 */
package pl.jaldevo.adapter;

import java.io.Serializable;
import java.util.List;

public class ListAdapterSavedInstance<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public final int totalItemCount;
	public final int lastDownloadedPage;
	public final List events;

	public ListAdapterSavedInstance(int totalItemCount, int lastDownloadedPage, List events) {
		super();
		this.totalItemCount = totalItemCount;
		this.lastDownloadedPage = lastDownloadedPage;
		this.events = events;
	}

}
