package net.selvobex.lk.vena.reword.sub_page.charge.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * One amount of an account type's money list; a custom one (isCus) takes the amount the player
 * types (mCusMoney), converted by /payRate (mCusMoneyRate, mCusMoneyUnit).
 */
public class ChargeItem {
    @SerializedName("payId")
    private String payId;
    public String name;
    public String money;
    public String usdMoney;
    public boolean isCus;
    public transient String mCusMoney = "";
    public transient String mCusMoneyRate = "";
    public transient String mCusMoneyUnit = "";
    public transient int goods_num = 0;
    /**
     * Adapter position of the item's row, -1 until it is tapped.
     */
    public transient int ui_pos = -1;
    private transient ChargeBeanFameAccountType parent;

    public String payId() {
        return payId;
    }

    public ChargeBeanFameAccountType getParent() {
        return parent;
    }

    public void setParent(ChargeBeanFameAccountType parent) {
        this.parent = parent;
    }

    public boolean isCusMoneyZero() {
        try {
            return new BigDecimal(mCusMoney).signum() == 0;
        } catch (RuntimeException e) {
            return true;
        }
    }

    public String goodsNumText() {
        return String.valueOf(goods_num);
    }

    /**
     * The row's amount: the price, or for a custom item the amount typed so far.
     */
    public String onMoney() {
        if (isCus) return isCusMoneyZero() ? "" : mCusMoney;
        return parent == null ? money : money + " " + parent.currency;
    }
}
