package net.selvobex.lk.vena.reword.sub_page.charge.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One account a top-up can be transferred to, with its amounts (moneyList) and the ones the
 * player has picked. A custom amount is picked alone.
 */
public class ChargeBeanFameAccountType {
    public String name;
    public String account;
    public String receiving;
    public String remark;
    public String currency;
    public String transfer_id;
    public List<ChargeItem> moneyList;
    @SerializedName("isDefault")
    private String isDefault;
    public final transient List<ChargeItem> chargeItemSelectedList = new ArrayList<>();

    public String isDefault() {
        return isDefault;
    }

    /**
     * Picks the item with at least one piece; picking it again keeps it once. A custom item
     * replaces the others, and any item replaces a custom one.
     */
    public void addItem(ChargeItem item) {
        if (item == null) return;
        if (item.goods_num < 1) item.goods_num = 1;
        if (containsItem(item)) return;
        if (item.isCus || isHaveCus()) {
            for (ChargeItem other : chargeItemSelectedList) other.goods_num = 0;
            chargeItemSelectedList.clear();
        }
        chargeItemSelectedList.add(item);
    }

    public void remove(ChargeItem item) {
        chargeItemSelectedList.remove(item);
    }

    public boolean containsItem(ChargeItem item) {
        return chargeItemSelectedList.contains(item);
    }

    public boolean isHaveCus() {
        return cusItem() != null;
    }

    public ChargeItem cusItem() {
        for (ChargeItem item : chargeItemSelectedList) {
            if (item.isCus) return item;
        }
        return null;
    }

    /**
     * The amount to transfer, in this account's currency.
     */
    public CharSequence toAccountNum() {
        ChargeItem cus = cusItem();
        if (cus != null) return cus.mCusMoney + " " + currency;
        BigDecimal sum = BigDecimal.ZERO;
        for (ChargeItem item : chargeItemSelectedList) {
            sum = sum.add(new BigDecimal(item.money).multiply(BigDecimal.valueOf(item.goods_num)));
        }
        return sum.stripTrailingZeros().toPlainString() + " " + currency;
    }

    /**
     * What the picked amounts are worth in dollars (a custom amount as /payRate converted it).
     */
    public CharSequence toMoney() {
        ChargeItem cus = cusItem();
        if (cus != null) return cus.mCusMoneyRate + " " + cus.mCusMoneyUnit;
        BigDecimal sum = BigDecimal.ZERO;
        for (ChargeItem item : chargeItemSelectedList) {
            sum = sum.add(new BigDecimal(item.usdMoney).multiply(BigDecimal.valueOf(item.goods_num)));
        }
        return sum.stripTrailingZeros().toPlainString() + " USD";
    }
}
