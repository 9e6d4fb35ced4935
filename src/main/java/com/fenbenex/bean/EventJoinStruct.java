/*
 * Extends BaseStruct with one EventJoin record read from join_info; it stays null when that key is
 * absent.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventJoinStruct extends BaseStruct {
    private EventJoin join_info;

    public EventJoin getJoin_info() {
        return join_info;
    }

    public void setJoin_info(EventJoin join_info) {
        this.join_info = join_info;
    }
}
