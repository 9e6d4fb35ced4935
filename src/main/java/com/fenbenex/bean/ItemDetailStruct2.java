/*
 * Jackson-bound response bean extending BaseStruct that bundles a photo item, its subject, lists
 * of collecting and liking users, ordinary and expert comments, an expert comment count and
 * barcode info.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.util.ArrayList;

/**
 * Unknown JSON keys are skipped instead of failing the whole parse, so extra server fields do not
 * break this mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemDetailStruct2 extends BaseStruct {
    private BaseItem photo;
    private SubjectItem subject;
    /**
     * Setters store the given list and getters return it, so callers share one mutable list with
     * this bean; any list stays null when its key is absent.
     */
    private ArrayList<UserInfo> collect_users;
    private ArrayList<UserInfo> like_users;
    private ArrayList<Comment> comment_users;
    private ArrayList<Comment> comment_expert_users;
    /**
     * A plain int, so a missing key leaves 0; it is stored apart from comment_expert_users and
     * nothing here keeps the two in step.
     */
    private int comment_expert_num;
    private BarcodeInfo barcode_info;
    public BaseItem getPhoto() {
        return photo;
    }
    public void setPhoto(BaseItem photo) {
        this.photo = photo;
    }
    public SubjectItem getSubject() {
        return subject;
    }
    public void setSubject(SubjectItem subject) {
        this.subject = subject;
    }
    public ArrayList<UserInfo> getCollect_users() {
        return collect_users;
    }
    public void setCollect_users(ArrayList<UserInfo> collect_users) {
        this.collect_users = collect_users;
    }
    public ArrayList<UserInfo> getLike_users() {
        return like_users;
    }
    public void setLike_users(ArrayList<UserInfo> like_users) {
        this.like_users = like_users;
    }
    public ArrayList<Comment> getComment_users() {
        return comment_users;
    }
    public void setComment_users(ArrayList<Comment> comment_users) {
        this.comment_users = comment_users;
    }
    public ArrayList<Comment> getComment_expert_users() {
        return comment_expert_users;
    }
    public void setComment_expert_users(ArrayList<Comment> comment_expert_users) {
        this.comment_expert_users = comment_expert_users;
    }
    public int getComment_expert_num() {
        return comment_expert_num;
    }
    public void setComment_expert_num(int comment_expert_num) {
        this.comment_expert_num = comment_expert_num;
    }

    public BarcodeInfo getBarcode_info() {
        return barcode_info;
    }

    public void setBarcode_info(BarcodeInfo barcode_info) {
        this.barcode_info = barcode_info;
    }
}
