/*
 * Holds a full user record read from JSON: counters, profile text, contact, location, timing and
 * flag fields, each a private field with a getter and setter pair that Jackson binds by name. It
 * carries every key ActionMember has, all with the same types except expert_type, which is an int
 * here. RelatedMessage and UserInfoStruct embed it. Nothing here validates or links fields; each
 * value stays as received.
 */
package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown keys are skipped. It is Serializable with no serialVersionUID, so the JVM derives one
 * from the class shape and adding or removing any field makes earlier serialized copies
 * unreadable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Serializable {

    /**
     * All int, long and double fields read as 0 when their key is missing or, under Jackson's
     * default settings, null; String fields stay null instead.
     */
    private int user_id;

    private String user_name;

    private String user_avatar;

    /**
     * An int here but a String in ActionMember, so moving this value between the two needs a
     * conversion.
     */
    private int expert_type;

    private int fan_nums;

    private int share_nums;

    private int follower_nums;

    private int like_nums;

    private int collection_nums;

    private String signature;

    private String introduction;

    private int friend_nums;

    /**
     * last_time_str is a String while last_time below is a double; they are separate keys and
     * nothing keeps one in step with the other.
     */
    private String last_time_str;

    /**
     * bg_img_mobile and user_bg_image are independent String fields, each filled only from its own
     * key.
     */
    private String bg_img_mobile;

    private int gender;

    /**
     * mobile and mobile_num are separate String keys and v_mobile a separate int; setting one
     * never touches the others.
     */
    private String mobile;

    private int v_mobile;

    private String mobile_num;

    private int age;

    /**
     * A long, so values beyond the int range fit here, whereas an int field would make Jackson
     * fail on them.
     */
    private long birthday;

    private String city;

    private String city_id;

    private String last_city;

    private double last_time;

    private String device_name;

    private String distance;

    private String u_n_col;

    private int has_avatar;

    private int event_isinvite;

    /**
     * The only camelCase property in the class, so the JSON key it binds to is followedType
     * exactly, not a snake_case form.
     */
    private int followedType;

    private String last_time_follow;

    private String last_time_visit;

    private int is_uname_edit;

    private String user_bg_image;

    /**
     * followed, befollowed and is_attention are Strings, kept exactly as sent rather than turned
     * into booleans.
     */
    private String followed;

    private String befollowed;

    private String is_attention;

    private int beliked_nums;

    private int v_level;

    private String v_name;

    /**
     * Accessors do not follow field order; Jackson binds by property name, so their order has no
     * effect on parsing.
     */
    public int getCollection_nums() {
        return collection_nums;
    }

    public void setCollection_nums(int collection_nums) {
        this.collection_nums = collection_nums;
    }

    public int getBeliked_nums() {
        return beliked_nums;
    }

    public void setBeliked_nums(int beliked_nums) {
        this.beliked_nums = beliked_nums;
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

    public String getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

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

    public int getExpert_type() {
        return expert_type;
    }

    public void setExpert_type(int expert_type) {
        this.expert_type = expert_type;
    }

    public int getFan_nums() {
        return fan_nums;
    }

    public void setFan_nums(int fan_nums) {
        this.fan_nums = fan_nums;
    }

    public int getShare_nums() {
        return share_nums;
    }

    public void setShare_nums(int share_nums) {
        this.share_nums = share_nums;
    }

    public int getFollower_nums() {
        return follower_nums;
    }

    public void setFollower_nums(int follower_nums) {
        this.follower_nums = follower_nums;
    }

    public int getLike_nums() {
        return like_nums;
    }

    public void setLike_nums(int like_nums) {
        this.like_nums = like_nums;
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

    public int getFriend_nums() {
        return friend_nums;
    }

    public void setFriend_nums(int friend_nums) {
        this.friend_nums = friend_nums;
    }

    public String getBg_img_mobile() {
        return bg_img_mobile;
    }

    public void setBg_img_mobile(String bg_img_mobile) {
        this.bg_img_mobile = bg_img_mobile;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getV_mobile() {
        return v_mobile;
    }

    public void setV_mobile(int v_mobile) {
        this.v_mobile = v_mobile;
    }

    public String getMobile_num() {
        return mobile_num;
    }

    public void setMobile_num(String mobile_num) {
        this.mobile_num = mobile_num;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public double getLast_time() {
        return last_time;
    }

    public void setLast_time(double last_time) {
        this.last_time = last_time;
    }

    public String getLast_city() {
        return last_city;
    }

    public void setLast_city(String last_city) {
        this.last_city = last_city;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLast_time_str() {
        return last_time_str;
    }

    public void setLast_time_str(String last_time_str) {
        this.last_time_str = last_time_str;
    }

    public String getU_n_col() {
        return u_n_col;
    }

    public void setU_n_col(String u_n_col) {
        this.u_n_col = u_n_col;
    }

    public int getHas_avatar() {
        return has_avatar;
    }

    public void setHas_avatar(int has_avatar) {
        this.has_avatar = has_avatar;
    }

    public int getEvent_isinvite() {
        return event_isinvite;
    }

    public void setEvent_isinvite(int event_isinvite) {
        this.event_isinvite = event_isinvite;
    }

    public int getFollowedType() {
        return followedType;
    }

    public void setFollowedType(int followedType) {
        this.followedType = followedType;
    }

    public String getLast_time_follow() {
        return last_time_follow;
    }

    public void setLast_time_follow(String last_time_follow) {
        this.last_time_follow = last_time_follow;
    }

    public String getLast_time_visit() {
        return last_time_visit;
    }

    public void setLast_time_visit(String last_time_visit) {
        this.last_time_visit = last_time_visit;
    }

    public int getIs_uname_edit() {
        return is_uname_edit;
    }

    public void setIs_uname_edit(int is_uname_edit) {
        this.is_uname_edit = is_uname_edit;
    }

    public int getV_level() {
        return v_level;
    }

    public void setV_level(int v_level) {
        this.v_level = v_level;
    }

    public String getV_name() {
        return v_name;
    }

    public void setV_name(String v_name) {
        this.v_name = v_name;
    }
}
