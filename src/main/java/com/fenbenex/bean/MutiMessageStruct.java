/*
 * Serializable batched response bean extending BaseStruct that groups three count results (action
 * counts, scan record counts and private user counts), each parsed from a key spelled like its
 * field.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutiMessageStruct extends BaseStruct implements Serializable {
    private static final long serialVersionUID = 1L;
    private ActionCountStruct get_action_count;
    private ScanRecordsCountStruct scan_records_num_get;
    private UserPrivateCountStruct get_user_count_private;

    public ActionCountStruct getGet_action_count() {
        return get_action_count;
    }

    public void setGet_action_count(ActionCountStruct get_action_count) {
        this.get_action_count = get_action_count;
    }

    /**
     * Jackson derives the property name from the accessor, so this pair binds to
     * scan_records_num_get, while the other two pairs bind to get_action_count and
     * get_user_count_private.
     */
    public ScanRecordsCountStruct getScan_records_num_get() {
        return scan_records_num_get;
    }

    public void setScan_records_num_get(ScanRecordsCountStruct scan_records_num_get) {
        this.scan_records_num_get = scan_records_num_get;
    }

    public UserPrivateCountStruct getGet_user_count_private() {
        return get_user_count_private;
    }

    public void setGet_user_count_private(
            UserPrivateCountStruct get_user_count_private) {
        this.get_user_count_private = get_user_count_private;
    }

}
