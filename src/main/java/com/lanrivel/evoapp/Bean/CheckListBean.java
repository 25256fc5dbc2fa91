/*
 * Holds one checklist entry's id and name as strings. Both stay null until set, and the class only
 * stores them.
 */
package com.lanrivel.evoapp.Bean;

/** One item of the customer's pre-ride checklist. */
public class CheckListBean {
    private String check_list_id, name;

    public String getCheck_list_id() {
        return check_list_id;
    }

    public void setCheck_list_id(String check_list_id) {
        this.check_list_id = check_list_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
