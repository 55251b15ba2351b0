package net.selvobex.lk.vena.reword.sub_page.charge.bean;

/**
 * One top-up order of /transferPayList; status 0 while it is checked, 1 done, 2 refused.
 */
public class StoreExChangeBean {
    public String order_id;
    public String create_time;
    public String transfer_name;
    public String goods;
    public String money;
    public int status;
}
