/*
 * Immutable holder for one int user id; toString labels it user_mobile_id.
 */
package pl.jaldevo.model;

public class RegisterUserResult {
	public final int userID;

	public RegisterUserResult(int userId) {
		this.userID = userId;
	}

	@Override
	public String toString() {
		return "RegisterUserResult [user_mobile_id=" + userID + "]";
	}

}
