/*
 * Jackson holder that adds one EventComment, bound to the reviewinfo property, to BaseStruct's
 * fields and skips unknown properties.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionReviewStruct extends BaseStruct {
    private EventComment reviewinfo;

    public EventComment getReviewinfo() {
        return reviewinfo;
    }

    public void setReviewinfo(EventComment reviewinfo) {
        this.reviewinfo = reviewinfo;
    }

}
