/*
 * Serializable holder for the merchant id, CRC and service URL, plus an RSA public key parsed once
 * from the embedded PEM text when the class loads. If parsing fails, the exception is logged and
 * getP24PublicKey returns null.
 */
package pl.jaldevo.utils;

import com.jalvito.util.LogUtil;

import java.io.Serializable;
import java.security.PublicKey;

public class P24CustomConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String P24_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----"+
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRHojev9Rf0Lyb0T2NaoillwGruuH9UXdYVW739MqWx9JtRxy"+
        "iXjhZnfzqhX/yo6OWR+1VADbwA/U2axXnhF5FS5m/v/eDqpBLjfcwMCdhV4Zl2NGRp3zn0N8kSCrEe79PHA68H"+
        "SO2w9QL6d3+HX5KjvdrSDeYx8FAfkXMEzj1eQIDAQAB"+
        "-----END PUBLIC KEY-----";
	
	/**
	 * Static, so every instance shares it and it is not part of the serialized state.
	 */
	private static PublicKey publicKey;
	// url jako zmienna do ustawienia w zaleznosci od trybu startowego przelewy24
    private static final String DEFAULT_P24_URL="https://wallet.przelewy24.pl";
    public static final String P24_SDK_VERSION = "1.0.0";
    private String merchantId;
    private String p24Url = DEFAULT_P24_URL;
    private String crc;
    
    static {
        // Runs once at class initialization through P24CustomUtil.getPublicKey, which strips the
        // PEM markers before decoding.
        try {
            publicKey = P24CustomUtil.getPublicKey(P24_PUBLIC_KEY);
        }
        catch (Exception e) {
            LogUtil.logE(e.getLocalizedMessage(), e);
        }
    }
    
    public String getP24Url() {
        // Setting the URL to null makes this return the default instead.
        return p24Url == null ? DEFAULT_P24_URL : p24Url;
    }

    public void setP24Url(String p24Url) {
        this.p24Url = p24Url;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCrc() {
        return crc;
    }
    public PublicKey getP24PublicKey(){
        return publicKey;
    }
    

}
