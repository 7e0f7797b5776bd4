/*
 * Immutable holder for one int user id; toString labels it user_mobile_id.
 */
package pl.jaldevo.model;

public class LoginUserResult {
	public final int userID;

	public LoginUserResult(int userId) {
		this.userID = userId;
	}

	@Override
	public String toString() {
		return "LoginUserResult [user_mobile_id=" + userID + "]";
	}

}
