/*
 * Holds one category entry as two strings, a label name and a return value, read and written
 * through plain getters and setters. The four key constants are never used by this class itself,
 * and two of them carry the same spellings as the fields.
 */
package com.ixvetec.wawalooo.android.phone.search.Bean;

/**
 * 分类Bean
 */
@SuppressWarnings("serial")
public class ClassfyBean {
    /**
     * 标签名
     */
    public final static String LABLE_NAME = "lable_name";
    /**
     * 父类标签名,上一级标签
     */
    public final static String PARENT_LABLE = "parent_lable_name";
    /**
     * 标签的Id
     */
    public final static String RETURN_VALUE = "renturn_value";
    /**
     * 二级下的三级上级目录
     */
    public final static String LABLE_ARRAY = "lable_array";
    /**
     * 1。 类别名
     */
    private String lable_name;
    /**
     * 2分类下所有子类的标签id
     */
    private String renturn_value;

    /**
     * Both fields stay null until their setters are called.
     */
    public ClassfyBean() {
    }

    public String getLable_name() {
        return lable_name;
    }

    public void setLable_name(String lable_name) {
        this.lable_name = lable_name;
    }

    public String getRenturn_value() {
        return renturn_value;
    }

    public void setRenturn_value(String renturn_value) {
        this.renturn_value = renturn_value;
    }
}
