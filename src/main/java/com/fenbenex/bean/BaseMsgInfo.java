/*
 * Holds three message counters in a serializable bean that Jackson fills from JSON. The snake_case
 * getter and setter names make Jackson map keys such as all_msg_nums straight onto the fields.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Counters absent from the JSON stay at the int default of zero, so a zero count cannot be told
 * apart from a missing one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseMsgInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int all_msg_nums;   //消息总数
    private int my_msg_nums;    //我发的了多少条消息
    private int unread_msg_nums; //未读的消息数

    public int getAll_msg_nums() {
        return all_msg_nums;
    }

    public void setAll_msg_nums(int all_msg_nums) {
        this.all_msg_nums = all_msg_nums;
    }

    public int getMy_msg_nums() {
        return my_msg_nums;
    }

    public void setMy_msg_nums(int my_msg_nums) {
        this.my_msg_nums = my_msg_nums;
    }

    public int getUnread_msg_nums() {
        return unread_msg_nums;
    }

    public void setUnread_msg_nums(int unread_msg_nums) {
        this.unread_msg_nums = unread_msg_nums;
    }
}
