/*
 * Holds one related message: a sender given as a full UserInfo with send fields, and a target
 * given by type, id, title, image, description and an untyped data value. Jackson fills it through
 * the setter pairs and skips unknown keys, and the pinned serialVersionUID keeps Java
 * serialization independent of the field list.
 */
package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelatedMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * send_type and target_type are ints, so a missing key reads as 0 and cannot be told from an
     * explicit 0.
     */
    private int send_type;

    private UserInfo send_user;

    private String send_description;

    private String send_time;

    private int target_type;

    private String target_id;

    private String target_title;

    private String target_img;

    private String target_description;

    /**
     * Declared as Object, so Jackson builds whatever the JSON holds: an object becomes a
     * LinkedHashMap, an array an ArrayList, and a scalar a String, Number or Boolean. Callers must
     * check the runtime type before casting, and for Java serialization the value held must itself
     * be Serializable.
     */
    private Object target_data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public UserInfo getSend_user() {
        return send_user;
    }

    public void setSend_user(UserInfo send_user) {
        this.send_user = send_user;
    }

    public String getSend_description() {
        return send_description;
    }

    public void setSend_description(String send_description) {
        this.send_description = send_description;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public int getTarget_type() {
        return target_type;
    }

    public void setTarget_type(int target_type) {
        this.target_type = target_type;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getTarget_title() {
        return target_title;
    }

    public void setTarget_title(String target_title) {
        this.target_title = target_title;
    }

    public String getTarget_img() {
        return target_img;
    }

    public void setTarget_img(String target_img) {
        this.target_img = target_img;
    }

    public String getTarget_description() {
        return target_description;
    }

    public void setTarget_description(String target_description) {
        this.target_description = target_description;
    }

    public Object getTarget_data() {
        return target_data;
    }

    public void setTarget_data(Object target_data) {
        this.target_data = target_data;
    }

}
