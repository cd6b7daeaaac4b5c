/*
 * Holds one child course category: a label name and a return value, each read and set through
 * plain accessors.
 */
package com.talnonia.anyframe.ui.main;

/**
 * 子类-课程
 */
public class LableChildBean {

    private String lable_name;
    private String return_value;

    public String getLable_name() {
        return lable_name;
    }

    public void setLable_name(String lable_name) {
        this.lable_name = lable_name;
    }

    public String getReturn_value() {
        return return_value;
    }

    public void setReturn_value(String return_value) {
        this.return_value = return_value;
    }
}
