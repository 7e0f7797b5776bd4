/*
 * Response type whose constructor discards its argument; instances hold no state.
 */
package pl.jaldevo.model;

public class WebServiceResponseObject {

	public WebServiceResponseObject(String element) {

	}

}
