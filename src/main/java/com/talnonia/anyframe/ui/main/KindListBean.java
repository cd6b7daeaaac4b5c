/*
 * Holds one parent course category: its name and its child entries, which can be added one at a
 * time or replaced as a whole list.
 */
package com.talnonia.anyframe.ui.main;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类父项
 */
public class KindListBean {

    // 父项名称
    private String parent_lable_name;
    // 子项目
    private List<LableChildBean> lable_array = new ArrayList<LableChildBean>();

    public String getParent_lable_name() {
        return parent_lable_name;
    }

    public void setParent_lable_name(String parent_lable_name) {
        this.parent_lable_name = parent_lable_name;
    }

    /**
     * Appends one child entry to lable_array; the parent name is untouched.
     */
    public void addParent_lable_name(LableChildBean bean) {
        this.lable_array.add(bean);
    }

    /**
     * Returns the field itself, so callers' changes show in this bean.
     */
    public List<LableChildBean> getLable_array() {
        return lable_array;
    }

    public void setLable_array(List<LableChildBean> lable_array) {
        this.lable_array = lable_array;
    }
}
