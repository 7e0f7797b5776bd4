/*
 * Mutable holder for a user's email, phone and terms version, with both public fields and
 * getter/setter pairs.
 */
package pl.jaldevo.model;

public class UserData {
	
	public String email;
	
	public String phone;
	
	public int termsVersion;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getTermsVersion() {
		return termsVersion;
	}

	public void setTermsVersion(int termsVersion) {
		this.termsVersion = termsVersion;
	}

	/**
	 * Leaves email and phone null and termsVersion 0 until they are set.
	 */
	public UserData() {
		
	}
	
	public UserData(String email, String phone, int termsVersion) {
		this.email = email;
		this.phone = phone;
		this.termsVersion = termsVersion;
	}

	@Override
	public String toString() {
		return "TermsResult [email=" + email + ", phone=" + phone + ", termsVersion=" + termsVersion + "]";
	}

}
