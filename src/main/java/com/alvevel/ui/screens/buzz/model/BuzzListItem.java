/*
 * Holds one timeline entry as Gson builds it from the reply. Each field is filled from the JSON
 * key in its @SerializedName and has a getter and a setter. A few Java names differ from their
 * keys: dist becomes distance, is_app becomes isApproved, and caption_approve_flag becomes
 * flagApprovedCaption. The like and favorite flags each have two accessor pairs that read and
 * write the same field, so a value set through one pair is seen through the other. Only
 * select_to_delete is local state, which Gson never fills.
 */
package com.alvevel.ui.screens.buzz.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One buzz of the timeline (get_list_buzz) with its first comments. Written in Java with the
 * reply's field names, so that callers can use both the property and the getX()/setX() form.
 */
public class BuzzListItem {

    @SerializedName("buzz_id")
    private String buzz_id;

    @SerializedName("buzz_type")
    private int buzz_type;

    @SerializedName("buzz_val")
    private String buzz_val;

    @SerializedName("buzz_time")
    private String buzz_time;

    @SerializedName("user_id")
    private String user_id;

    @SerializedName("user_name")
    private String user_name;

    @SerializedName("ava_id")
    private String ava_id;

    @SerializedName("gender")
    private int gender;

    /**
     * Filled from the "dist" key. As a double it keeps fractional values, and it stays 0.0 when
     * the key is absent, like every primitive field here.
     */
    @SerializedName("dist")
    private double distance;

    @SerializedName("region")
    private int region;

    /**
     * One int holds the favorite flag. It is read by is_favorite() and get_favorite() and written
     * by setIs_favorite and set_favorite, so all four work on the same value.
     */
    @SerializedName("is_fav")
    private int is_favorite;

    /**
     * Filled from "is_app". Its getter isApproved() returns the raw int rather than a boolean, so
     * callers compare the number themselves.
     */
    @SerializedName("is_app")
    private int isApproved;

    /**
     * A boxed Boolean, unlike the int flags, so a reply without "is_commented" leaves it null
     * rather than false. Callers that unbox it must check for null first.
     */
    @SerializedName("is_commented")
    private Boolean isCommented;

    @SerializedName("like_num")
    private int like_num;

    /**
     * Shared by get_like/set_like and getIs_like/setIs_like.
     */
    @SerializedName("is_like")
    private int is_like;

    @SerializedName("cmt_num")
    private int cmt_num;

    @SerializedName("comment_buzz_point")
    private int comment_buzz_point;

    @SerializedName("caption_approve_flag")
    private int flagApprovedCaption;

    @SerializedName("caption")
    private String caption;

    /**
     * The first comments of the buzz. It is null when the reply has no "comment" key. getComment
     * returns this same list, so adding to or removing from it changes this item.
     */
    @SerializedName("comment")
    private ArrayList<BuzzListCommentItem> comment;

    /**
     * Gson neither reads nor writes transient fields, so this is false after every parse. It keeps
     * a selection only for as long as this object lives.
     */
    private transient boolean select_to_delete;

    public String getBuzz_id() {
        return buzz_id;
    }

    public void setBuzz_id(String buzz_id) {
        this.buzz_id = buzz_id;
    }

    public int getBuzz_type() {
        return buzz_type;
    }

    public void setBuzz_type(int buzz_type) {
        this.buzz_type = buzz_type;
    }

    public String getBuzz_val() {
        return buzz_val;
    }

    public void setBuzz_val(String buzz_val) {
        this.buzz_val = buzz_val;
    }

    public String getBuzz_time() {
        return buzz_time;
    }

    public void setBuzz_time(String buzz_time) {
        this.buzz_time = buzz_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAva_id() {
        return ava_id;
    }

    public void setAva_id(String ava_id) {
        this.ava_id = ava_id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public int is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public int isApproved() {
        return isApproved;
    }

    public void setApproved(int isApproved) {
        this.isApproved = isApproved;
    }

    public Boolean getIsCommented() {
        return isCommented;
    }

    public void setIsCommented(Boolean isCommented) {
        this.isCommented = isCommented;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    /** Kotlin callers write these as _like and _favorite. */
    public int get_like() {
        return is_like;
    }

    public void set_like(int like) {
        this.is_like = like;
    }

    /**
     * Returns the same field as is_favorite().
     */
    public int get_favorite() {
        return is_favorite;
    }

    public void set_favorite(int favorite) {
        this.is_favorite = favorite;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getCmt_num() {
        return cmt_num;
    }

    public void setCmt_num(int cmt_num) {
        this.cmt_num = cmt_num;
    }

    public int getComment_buzz_point() {
        return comment_buzz_point;
    }

    public void setComment_buzz_point(int comment_buzz_point) {
        this.comment_buzz_point = comment_buzz_point;
    }

    public int getFlagApprovedCaption() {
        return flagApprovedCaption;
    }

    public void setFlagApprovedCaption(int flagApprovedCaption) {
        this.flagApprovedCaption = flagApprovedCaption;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public ArrayList<BuzzListCommentItem> getComment() {
        return comment;
    }

    public void setComment(ArrayList<BuzzListCommentItem> comment) {
        this.comment = comment;
    }

    /**
     * Reads the transient flag, which no reply can set.
     */
    public boolean getSelect_to_delete() {
        return select_to_delete;
    }

    public void setSelect_to_delete(boolean select_to_delete) {
        this.select_to_delete = select_to_delete;
    }
}
