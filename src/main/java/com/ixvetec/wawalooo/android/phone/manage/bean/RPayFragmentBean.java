/*
 * Carries the details of one recharge (its id, order number, amount and a flag) on top of whatever
 * FragmentBean supplies. Every field is a String, including the amount, and each is null until
 * set.
 */
package com.ixvetec.wawalooo.android.phone.manage.bean;

import com.ixvetec.wawalooo.android.phone.common.FragmentBean;

public class RPayFragmentBean extends FragmentBean {
    private String recharge_id;
    private String order_number;
    private String recharge_amount;

    private String flag;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getRecharge_amount() {
        return recharge_amount;
    }

    public void setRecharge_amount(String recharge_amount) {
        this.recharge_amount = recharge_amount;
    }

    public String getRecharge_id() {
        return recharge_id;
    }

    public void setRecharge_id(String recharge_id) {
        this.recharge_id = recharge_id;
    }

}
