/*
 * Response bean extending BaseStruct that wraps one EventJoin record under the join_info key.
 */
package com.fenbenex.bean;

public class JoinPartyStruct extends BaseStruct {
    private EventJoin join_info;

    public EventJoin getJoin_info() {
        return join_info;
    }

    public void setJoin_info(EventJoin join_info) {
        this.join_info = join_info;
    }
}
