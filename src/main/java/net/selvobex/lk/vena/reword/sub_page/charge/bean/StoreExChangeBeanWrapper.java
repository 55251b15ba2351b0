package net.selvobex.lk.vena.reword.sub_page.charge.bean;

import java.util.List;

/**
 * Answer of /transferPayList: one page of orders, and the label of the button that applies for
 * a new one.
 */
public class StoreExChangeBeanWrapper {
    private List<StoreExChangeBean> list;
    private String submitName;

    public List<StoreExChangeBean> getList() {
        return list;
    }

    public String getSubmitName() {
        return submitName;
    }
}
