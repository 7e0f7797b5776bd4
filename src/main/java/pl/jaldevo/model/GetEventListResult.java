/*
 * Holds an array of events next to an integer item count that is stored independently of the
 * array's length.
 */
package pl.jaldevo.model;

public class GetEventListResult {
	public final Event[] result;
	public final int totalItemCount;

	public GetEventListResult(Event[] result, int totalItemCount) {
		this.result = result;
		this.totalItemCount = totalItemCount;
	}
}
