/*
 * Bundles a course bean, the button its handler should bind to and its price while
 * addLoadCouseBean defers the download; notifyLoadSuccOne reads them back to reissue the request.
 */
package com.talnonia.anyframe;

import android.widget.Button;

import com.talnonia.anyframe.dbbean.LoadCourseBean;

public class BaseLoadCourseBean {

    private LoadCourseBean bean;
    private Button btnPricedou;
    private double price;

    public LoadCourseBean getBean() {
        return bean;
    }

    public void setBean(LoadCourseBean bean) {
        this.bean = bean;
    }

    public Button getBtnPricedou() {
        return btnPricedou;
    }

    public void setBtnPricedou(Button btnPricedou) {
        this.btnPricedou = btnPricedou;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
