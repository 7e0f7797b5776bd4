/*
 * Serializable payment details. The id, event name and amount are fixed at construction. Phone,
 * ticket items, subtitle, item label, transaction id, repertoire id, seller id and a timestamp are
 * filled in later through setters. Reference fields stay null and int fields stay 0 until their
 * setter is called.
 */
package pl.jaldevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentInfo implements Serializable {

    /**
     * Serialized instances depend on this fixed id, so changing field types breaks reading
     * previously stored objects.
     */
    private static final long serialVersionUID = 1;
    public final int mid;

    private String mPhone;
    private List<TrnRegisterTicket> mItems;
    private String mSubtitle;
    private String mItemLabel;

    public final String eventName;

    /**
     * The constructor boxes a primitive float into this field, so amount is never null.
     */
    public final Float amount;
    private String mTransactionId;

    public int getRepertoireId() {
        return mRepertoireId;
    }

    public void setRepertoireId(int repertoireId) {
        this.mRepertoireId = repertoireId;
    }

    public int getSellerId() {
        return mSellerId;
    }

    public void setSellerId(int sellerId) {
        this.mSellerId = sellerId;
    }

    /**
     * These ints are declared after their accessors but behave like the other fields: each starts
     * at 0 until set.
     */
    private int mRepertoireId;
    private int mSellerId;
    private int mRepertoireDataTime;

    public PaymentInfo(int mid, String eventName, float amount) {
        this.mid = mid;
        this.eventName = eventName;
        this.amount = amount;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    public String getItemLabel() {
        return mItemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.mItemLabel = itemLabel;
    }

    public List<TrnRegisterTicket> getItems() {
        return mItems;
    }

    /**
     * The caller's list reference is stored as-is, so later changes the caller makes to that list
     * show through getItems.
     */
    public void setItems(ArrayList<TrnRegisterTicket> items) {
        this.mItems = items;
    }

    public void setTransactionId(String trnId) {
        this.mTransactionId = trnId;
    }

    public String getTransactionId() {
        return this.mTransactionId;
    }

    public int getRepertoireDataTime() {
        return mRepertoireDataTime;
    }

    public void setRepertoireDataTime(int timestamp) {
        this.mRepertoireDataTime = timestamp;
    }
}
