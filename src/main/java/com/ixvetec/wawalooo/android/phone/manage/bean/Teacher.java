package com.ixvetec.wawalooo.android.phone.manage.bean;

/**
 * 老师：id、昵称、头像地址，以及是否被选为我的老师
 */
public class Teacher {
    private String id;
    private String screen_name;
    private String head_link;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getHead_link() {
        return head_link;
    }

    public void setHead_link(String head_link) {
        this.head_link = head_link;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
