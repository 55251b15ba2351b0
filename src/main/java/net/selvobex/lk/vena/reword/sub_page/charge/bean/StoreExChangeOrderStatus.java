/*
 * Wraps an order's numeric status, and toString turns it into the localized label at that index of
 * TEXTS.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.bean;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.hook.LKAccording;

/**
 * An order's status as the table's status column shows it.
 */
public class StoreExChangeOrderStatus {
    private static final int[] TEXTS = {R.string.lk_store_ex_change_status_0,
            R.string.lk_store_ex_change_status_1, R.string.lk_store_ex_change_status_2};
    public final int status;

    public StoreExChangeOrderStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Statuses outside 0 to 2 show as an empty string, so the array lookup never goes out of
        // range.
        return status >= 0 && status < TEXTS.length ? LKAccording.getContext().getString(TEXTS[status]) : "";
    }
}
