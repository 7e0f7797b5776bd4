/*
 * Static-only holder that parses the embedded PEM public key once at class load via
 * P24CustomUtil.getPublicKey and returns it from getP24PublicKey. If parsing fails, the exception
 * is logged and the getter returns null.
 */
package pl.jaldevo.utils;

import com.jalvito.util.LogUtil;

import java.security.PublicKey;

public class PaymentEncryptionUtils {

    public static final String P24_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----"+
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRHojev9Rf0Lyb0T2NaoillwGruuH9UXdYVW739MqWx9JtRxy"+
        "iXjhZnfzqhX/yo6OWR+1VADbwA/U2axXnhF5FS5m/v/eDqpBLjfcwMCdhV4Zl2NGRp3zn0N8kSCrEe79PHA68H"+
        "SO2w9QL6d3+HX5KjvdrSDeYx8FAfkXMEzj1eQIDAQAB"+
        "-----END PUBLIC KEY-----";
    private static PublicKey publicKey;

    static {
        try {
            publicKey = P24CustomUtil.getPublicKey(P24_PUBLIC_KEY);
        }
        catch (Exception e) {
            LogUtil.logE(e.getLocalizedMessage(), e);
        }
    }

    public static PublicKey getP24PublicKey() {
        return publicKey;
    }

}
