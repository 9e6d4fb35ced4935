/*
 * Response bean extending BaseStruct that wraps one EventJoin record under the join_detail key.
 */
package com.fenbenex.bean;

public class JoinCheckStruct extends BaseStruct {
    private EventJoin join_detail;

    public EventJoin getJoin_detail() {
        return join_detail;
    }

    public void setJoin_detail(EventJoin join_detail) {
        this.join_detail = join_detail;
    }
}
