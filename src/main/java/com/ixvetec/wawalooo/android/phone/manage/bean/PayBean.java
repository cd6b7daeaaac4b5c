package com.ixvetec.wawalooo.android.phone.manage.bean;

/**
 * 充值套餐：支付金额（recharge_amount）、得到的豆（recharge_amount_dou）、描述和图标
 */
public class PayBean {
    private String id;
    private String icon;
    private String description;
    private String recharge_amount;
    private String recharge_amount_dou;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRecharge_amount() {
        return recharge_amount;
    }

    public void setRecharge_amount(String recharge_amount) {
        this.recharge_amount = recharge_amount;
    }

    public void setRecharge_amount_dou(String recharge_amount_dou) {
        this.recharge_amount_dou = recharge_amount_dou;
    }

}
