/*
 * Six-field payment result that round-trips through a pipe-separated string. toString joins
 * sessionId|orderId|userId|amount|currency|result, and the single-String constructor splits that
 * text back into fields. equals treats amounts within 0.001 of each other as the same and compares
 * all other fields exactly.
 */
package pl.jaldevo.model;

public class PaymentResultData {
    private final String sessionId;
    private final String orderId;
    private final String userId;
    private final Float amount;
    private final String currency;
    private final String result;

    /**
     * The amount text goes through Float.parseFloat, so null or non-numeric text throws. Result is
     * normalised: only the exact string "true" stays "true", while "TRUE" or "1" become "false". A
     * null result throws NullPointerException.
     */
    public PaymentResultData(String sessionId, String orderId, String userId, String amount, String currency, String result) {
        super();
        this.sessionId = sessionId;
        this.orderId = orderId;
        this.userId = userId;
        this.amount = Float.parseFloat(amount);
        this.currency = currency;
        if (result.equals("true")) {
            this.result = "true";
        } else {
            this.result = "false";
        }
    }

    /**
     * Combines the six fields with the usual multiply-by-31 scheme; each null field contributes 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((amount == null) ? 0 : amount.hashCode());
        result = prime * result + ((currency == null) ? 0 : currency.hashCode());
        result = prime * result + ((orderId == null) ? 0 : orderId.hashCode());
        result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
        result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        PaymentResultData other = (PaymentResultData) obj;
        if (amount == null) {
            if (other.amount != null) return false;
        } else if (Math.abs(amount - other.amount) > 0.001f) return false;
        if (currency == null) {
            if (other.currency != null) return false;
        } else if (!currency.equals(other.currency)) return false;
        if (orderId == null) {
            if (other.orderId != null) return false;
        } else if (!orderId.equals(other.orderId)) return false;
        if (result == null) {
            if (other.result != null) return false;
        } else if (!result.equals(other.result)) return false;
        if (sessionId == null) {
            if (other.sessionId != null) return false;
        } else if (!sessionId.equals(other.sessionId)) return false;
        if (userId == null) {
            if (other.userId != null) return false;
        } else if (!userId.equals(other.userId)) return false;
        return true;
    }

    /**
     * The pipe is escaped because split takes a regular expression. At least six pieces are
     * needed, otherwise indexing throws. split also drops trailing empty strings, so an empty last
     * field yields only five pieces. A pipe inside any field shifts every later field. Unlike the
     * other constructor, this one keeps result unchanged.
     */
    public PaymentResultData(String data) {
        String[] split = data.split("\\|");
        sessionId = split[0];
        orderId = split[1];
        userId = split[2];
        amount = Float.parseFloat(split[3]);
        currency = split[4];
        result = split[5];
    }

    /**
     * The amount prints through Float.toString, so 25.0f becomes "25.0", which the parsing
     * constructor reads back to the same value.
     */
    @Override
    public String toString() {
        return sessionId + "|" + orderId + "|" + userId + "|" + amount + "|" + currency + "|" + result;
    }

}
