package net.selvobex.lk.vena.reword.sub_page.charge.bean;

import java.util.List;

/**
 * Answer of /payMain: the accounts a top-up can be transferred to, and the page's description.
 */
public class ChargeBean {
    public Info info;

    public static class Info {
        public List<ChargeBeanFameAccountType> accountTypeList;
        public String payDescriptionTitle;
        public String payDescription;
        /**
         * Index of the account type the player has picked, -1 while none is. Kept on the client.
         */
        public transient int accountTypeListIndexOfSelected = -1;
    }
}
