/*
 * Response wrapper adding a messages list of PrivateLetter items to BaseStruct; the setter keeps
 * the given list itself rather than a copy.
 */
package com.fenbenex.bean.myinfo;

import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

public class PrivateLetterStruct extends BaseStruct {
    private ArrayList<PrivateLetter> messages;

    public ArrayList<PrivateLetter> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<PrivateLetter> messages) {
        this.messages = messages;
    }
}
