/*
 * Describes one entry of the action lists in ActionStruct and CommonStruct: identifiers, content
 * and time text, an ActionMember and a BearObj, filled by Jackson through the setter pairs with
 * unknown keys skipped.
 */
package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so the JVM derives one from the class shape and any field
 * change makes earlier serialized copies unreadable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonData implements Serializable {

    private String action_id;

    private String audio;

    /**
     * action_type, bearobj_type and device_type_num are primitives that read as 0 when missing,
     * while data_type and device_type are Strings that stay null.
     */
    private int action_type;

    private int bearobj_type;

    private String data_type;

    /**
     * Jackson builds a nested ActionMember or BearObj only when the key holds an object; a missing
     * key or JSON null leaves the field null, so callers must check before use.
     */
    private ActionMember action_member;

    private String action_content;

    private String action_time;

    private BearObj bearobj;

    private String device_type;

    private String location;

    private int device_type_num;

    public String getAction_id() {
        return action_id;
    }

    public void setAction_id(String action_id) {
        this.action_id = action_id;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getAction_type() {
        return action_type;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public int getBearobj_type() {
        return bearobj_type;
    }

    public void setBearobj_type(int bearobj_type) {
        this.bearobj_type = bearobj_type;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public ActionMember getAction_member() {
        return action_member;
    }

    public void setAction_member(ActionMember action_member) {
        this.action_member = action_member;
    }

    public String getAction_content() {
        return action_content;
    }

    public void setAction_content(String action_content) {
        this.action_content = action_content;
    }

    public String getAction_time() {
        return action_time;
    }

    public void setAction_time(String action_time) {
        this.action_time = action_time;
    }

    public BearObj getBearobj() {
        return bearobj;
    }

    public void setBearobj(BearObj bearobj) {
        this.bearobj = bearobj;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getDevice_type_num() {
        return device_type_num;
    }

    public void setDevice_type_num(int device_type_num) {
        this.device_type_num = device_type_num;
    }
}
