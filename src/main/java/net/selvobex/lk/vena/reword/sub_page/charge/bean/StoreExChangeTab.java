/*
 * Turns one StoreExChangeBean into a table row whose SmartColumn-annotated fields become the
 * columns. getColumnTitle gives each column's localized title by its id. create copies the bean's
 * fields one to one and wraps the status in StoreExChangeOrderStatus so the status column can
 * render it.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.bean;

import com.bin.david.form.annotation.SmartColumn;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.hook.LKAccording;

/**
 * One row of the order table; the columns' ids are their places, 5 being the status.
 */
public class StoreExChangeTab {
    /**
     * Titles are looked up by column id, so their order must match the SmartColumn ids below.
     */
    private static final int[] TITLES = {R.string.lk_store_ex_change_col_0, R.string.lk_store_ex_change_col_1,
            R.string.lk_store_ex_change_col_2, R.string.lk_store_ex_change_col_3, R.string.lk_store_ex_change_col_4,
            R.string.lk_store_ex_change_col_5};
    @SmartColumn(id = 0)
    private String orderId;
    @SmartColumn(id = 1)
    private String time;
    @SmartColumn(id = 2)
    private String transferName;
    @SmartColumn(id = 3)
    private String goods;
    @SmartColumn(id = 4)
    private String money;
    @SmartColumn(id = 5)
    private StoreExChangeOrderStatus status;

    public static StoreExChangeTab create(StoreExChangeBean bean) {
        StoreExChangeTab tab = new StoreExChangeTab();
        tab.orderId = bean.order_id;
        tab.time = bean.create_time;
        tab.transferName = bean.transfer_name;
        tab.goods = bean.goods;
        tab.money = bean.money;
        tab.status = new StoreExChangeOrderStatus(bean.status);
        return tab;
    }

    public static String getColumnTitle(int id) {
        // An id outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return LKAccording.getContext().getString(TITLES[id]);
    }
}
