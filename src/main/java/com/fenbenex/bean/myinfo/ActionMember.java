/*
 * Holds one member's profile text and counters read from JSON, one private field per key with a
 * plain getter and setter pair. Jackson binds each key to the setter whose name, after the get or
 * set prefix with its first letter lowercased, equals the key, so renaming a setter changes the
 * key it reads. CommonData holds one of these as its action_member.
 */
package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Keys with no matching property are skipped instead of failing the read, so a misspelled setter
 * just leaves its field at the default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionMember implements Serializable {

    /**
     * Pinned so the serialization version check does not depend on the field list; adding a field
     * keeps earlier serialized copies readable, while removing or retyping one can still break
     * them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Numeric fields are primitives, so an absent key leaves 0, and under Jackson's default
     * settings a JSON null also becomes 0; a zero count and a missing count look the same.
     */
    private int user_id;

    private String user_name;

    private String user_avatar;

    /**
     * A String here but an int in UserInfo, so copying this value between the two classes needs a
     * conversion.
     */
    private String expert_type;

    private int share_nums;

    private int collection_nums;

    private int follower_nums;

    private int beliked_nums;

    private int fan_nums;

    private String signature;

    private String introduction;

    private String user_bg_image;

    /**
     * followed, befollowed and is_attention are Strings, kept exactly as sent and null when their
     * key is missing.
     */
    private String followed;

    private String befollowed;

    private int friend_nums;

    private String is_attention;

    private int like_nums;

    private int gender;

    private int age;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getExpert_type() {
        return expert_type;
    }

    public void setExpert_type(String expert_type) {
        this.expert_type = expert_type;
    }

    public int getShare_nums() {
        return share_nums;
    }

    public void setShare_nums(int share_nums) {
        this.share_nums = share_nums;
    }

    public int getCollection_nums() {
        return collection_nums;
    }

    public void setCollection_nums(int collection_nums) {
        this.collection_nums = collection_nums;
    }

    public int getFollower_nums() {
        return follower_nums;
    }

    public void setFollower_nums(int follower_nums) {
        this.follower_nums = follower_nums;
    }

    public int getBeliked_nums() {
        return beliked_nums;
    }

    public void setBeliked_nums(int beliked_nums) {
        this.beliked_nums = beliked_nums;
    }

    public int getFan_nums() {
        return fan_nums;
    }

    public void setFan_nums(int fan_nums) {
        this.fan_nums = fan_nums;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getUser_bg_image() {
        return user_bg_image;
    }

    public void setUser_bg_image(String user_bg_image) {
        this.user_bg_image = user_bg_image;
    }

    public String getFollowed() {
        return followed;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public String getBefollowed() {
        return befollowed;
    }

    public void setBefollowed(String befollowed) {
        this.befollowed = befollowed;
    }

    public int getFriend_nums() {
        return friend_nums;
    }

    public void setFriend_nums(int friend_nums) {
        this.friend_nums = friend_nums;
    }

    public String getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

    public int getLike_nums() {
        return like_nums;
    }

    public void setLike_nums(int like_nums) {
        this.like_nums = like_nums;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

}
