/*
 * Holds one buzz comment as Gson parses it from a reply, with several getter and setter names for
 * the same field, for example getCmt_id and getCommentId both read cmt_id. Gson ignores the three
 * transient fields, so they only hold what the app sets. Because the class has no constructor of
 * its own, field initializers run when Gson builds it, which leaves fromServer true for every
 * parsed comment. can_delete is stored as an int but also read and written as a boolean, where
 * only 1 counts as true.
 */
package com.alvevel.ui.screens.buzz.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A comment of a buzz (list_comment, and the first ones inside a buzz). Written in Java with the
 * reply's field names, so that callers can use both the property and the getX()/setX() form.
 * buzzOwnerUserId, commentedWithOwner and fromServer are set by the app, not sent by the server.
 */
public class BuzzListCommentItem {

    @SerializedName("cmt_id")
    private String cmt_id;

    @SerializedName("buzz_id")
    private String buzzId;

    @SerializedName("user_id")
    private String user_id;

    @SerializedName("user_name")
    private String user_name;

    @SerializedName("ava_id")
    private String ava_id;

    @SerializedName("gender")
    private int gender;

    @SerializedName("cmt_val")
    private String cmt_val;

    @SerializedName("cmt_time")
    private String cmt_time;

    @SerializedName("can_delete")
    private int can_delete;

    /**
     * is_app stays an int; the four getters below all return it unchanged.
     */
    @SerializedName("is_app")
    private int approved;

    @SerializedName("is_online")
    private boolean online;

    @SerializedName("like_num")
    private int likeNumber;

    @SerializedName("is_like")
    private int isLike;

    @SerializedName("comment_buzz_point")
    private int commentBuzzPoint;

    /**
     * Boxed, so it stays null when the reply has no is_commented.
     */
    @SerializedName("is_commented")
    private Boolean isCommented;

    @SerializedName("is_fav")
    private boolean favorite;

    /**
     * Transient: Gson neither reads nor writes it, so it is null until the app sets it.
     */
    private transient String buzzOwnerUserId;

    private transient boolean commentedWithOwner;

    /**
     * True for every comment Gson builds, because this initializer runs; a comment made in the app
     * keeps true unless setFromServer(false) is called.
     */
    private transient boolean fromServer = true;

    @SerializedName("sub_comments")
    private ArrayList<SubComment> sub_comments;

    @SerializedName("sub_comment_number")
    private int sub_comment_number;

    /** True when the user may delete it (can_delete 1). */
    public boolean getCanDelete() {
        // Example: can_delete 1 gives true; 0, 2 or a missing key (0) gives false.
        return can_delete == 1;
    }

    public void setCanDelete(boolean canDelete) {
        // Writes only 1 or 0, whereas setCan_delete stores any int given.
        this.can_delete = canDelete ? 1 : 0;
    }

    public String getCmt_id() {
        return cmt_id;
    }

    /**
     * The same field as getCmt_id; the pairs below work the same way for user_id, user_name,
     * ava_id, cmt_val and cmt_time.
     */
    public String getCommentId() {
        return cmt_id;
    }

    public void setCmt_id(String cmt_id) {
        this.cmt_id = cmt_id;
    }

    public void setCommentId(String cmt_id) {
        this.cmt_id = cmt_id;
    }

    public String getBuzzId() {
        return buzzId;
    }

    public void setBuzzId(String buzzId) {
        this.buzzId = buzzId;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public String getAva_id() {
        return ava_id;
    }

    public String getAvatarId() {
        return ava_id;
    }

    public void setAva_id(String ava_id) {
        this.ava_id = ava_id;
    }

    public void setAvatarId(String ava_id) {
        this.ava_id = ava_id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCmt_val() {
        return cmt_val;
    }

    public String getValue() {
        return cmt_val;
    }

    public void setCmt_val(String cmt_val) {
        this.cmt_val = cmt_val;
    }

    public void setValue(String cmt_val) {
        this.cmt_val = cmt_val;
    }

    public String getCmt_time() {
        return cmt_time;
    }

    public String getTime() {
        return cmt_time;
    }

    public void setCmt_time(String cmt_time) {
        this.cmt_time = cmt_time;
    }

    public void setTime(String cmt_time) {
        this.cmt_time = cmt_time;
    }

    public int getCan_delete() {
        return can_delete;
    }

    public void setCan_delete(int can_delete) {
        this.can_delete = can_delete;
    }

    public int getApproved() {
        return approved;
    }

    /**
     * Returns the int, not a boolean, despite the is-prefix, the same value as getApproved.
     */
    public int isApproved() {
        return approved;
    }

    public int getApprove() {
        return approved;
    }

    public int isApprove() {
        return approved;
    }

    public void setApproved(int approved) {
        this.approved = approved;
    }

    public void setApprove(int approved) {
        this.approved = approved;
    }

    public boolean getOnline() {
        return online;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void set_online(boolean online) {
        this.online = online;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getCommentBuzzPoint() {
        return commentBuzzPoint;
    }

    public void setCommentBuzzPoint(int commentBuzzPoint) {
        this.commentBuzzPoint = commentBuzzPoint;
    }

    public Boolean isCommented() {
        // Can return null, so callers must check before unboxing.
        return isCommented;
    }

    public void setCommented(Boolean isCommented) {
        this.isCommented = isCommented;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getBuzzOwnerUserId() {
        return buzzOwnerUserId;
    }

    public void setBuzzOwnerUserId(String buzzOwnerUserId) {
        this.buzzOwnerUserId = buzzOwnerUserId;
    }

    public boolean isCommentedWithOwner() {
        return commentedWithOwner;
    }

    public void setCommentedWithOwner(boolean commentedWithOwner) {
        this.commentedWithOwner = commentedWithOwner;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public ArrayList<SubComment> getSub_comments() {
        // Returns the field's own list, null when the reply has no sub_comments.
        return sub_comments;
    }

    public void setSub_comments(ArrayList<SubComment> sub_comments) {
        this.sub_comments = sub_comments;
    }

    public int getSub_comment_number() {
        // Set separately from sub_comments; nothing here keeps it equal to that list's size.
        return sub_comment_number;
    }

    public void setSub_comment_number(int sub_comment_number) {
        this.sub_comment_number = sub_comment_number;
    }
}
