/*
 * Holds one user's profile, either parsed by Gson from a reply or built from a people-list item,
 * and passes it between Android components as a Parcelable. Text fields stay null until updateData
 * runs: it turns them into "" and copies avataId into avatar, and the MeetPeople constructor calls
 * it for list-built profiles. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so a new field has to be added at the same position in both. The two
 * transient fields are skipped by Gson but still travel through the Parcel.
 */
package com.alvevel.ui.screens.backstage.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A user's profile as get_user_inf returns it. Written in Java so that callers can read it both as
 * properties and through getX()/isX(). Choices (job, loveAffair ...) are indexes, -1 when not set.
 */
public class UserInfoResponse implements Parcelable {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("gender")
    private int gender;

    @SerializedName("age")
    private int age;

    @SerializedName("bir")
    private String birthday;

    @SerializedName("region")
    private int region;

    /**
     * Gson builds the object through the no-arg constructor, so this initializer runs and job
     * stays -1 when the reply has no "job" key; the other choice fields below work the same way.
     */
    @SerializedName("job")
    private int job = -1;

    @SerializedName("ava_id")
    private String avataId;

    @SerializedName("buzz_ava_id")
    private String buzzAvaId;

    @SerializedName("appeal_comment")
    private String appealComment;

    @SerializedName("abt")
    private String about;

    @SerializedName("status")
    private String status;

    @SerializedName("last_login")
    private String lastLoginTime;

    /**
     * A JSON boolean here; in a Parcel it travels as an int, 1 for true and 0 for false.
     */
    @SerializedName("is_online")
    private boolean online;

    @SerializedName("in_call")
    private boolean calling;

    @SerializedName("voice_call_waiting")
    private boolean voiceCallWaiting;

    @SerializedName("video_call_waiting")
    private boolean videoCallWaiting;

    @SerializedName("is_fav")
    private boolean favorite;

    /**
     * Boxed so that a reply without is_mutual_fav leaves it null, which is kept apart from false;
     * the Parcel code uses writeValue/readValue so that the null survives.
     */
    @SerializedName("is_mutual_fav")
    private Boolean mutualFavorite;

    @SerializedName("is_alt")
    private int isAlt;

    @SerializedName("is_like_ava")
    private int likeAva;

    @SerializedName("point")
    private int point;

    @SerializedName("chat_point")
    private int chatPoint;

    @SerializedName("bckstg_num")
    private int backstageNumber;

    @SerializedName("buzz_num")
    private int buzzNumber;

    /**
     * Null when the reply has no lst_img; updateData does not replace it, and the Parcel round
     * trip keeps the null.
     */
    @SerializedName("lst_img")
    private ArrayList<Image> listImg;

    @SerializedName("memo")
    private String memo;

    @SerializedName("type_man")
    private String typeMan;

    @SerializedName("fetish")
    private String fetish;

    @SerializedName("hobby")
    private String hobby;

    @SerializedName("cute_type")
    private int cuteType = -1;

    @SerializedName("married_history")
    private int marriedHistory = -1;

    @SerializedName("about_your_husband")
    private int aboutYourHusband = -1;

    @SerializedName("about_your_style")
    private int aboutYourStyle = -1;

    @SerializedName("join_hours")
    private int joinHours = -1;

    @SerializedName("love_affair")
    private int loveAffair = -1;

    @SerializedName("my_worries")
    private String myWorries;

    @SerializedName("expertise")
    private String expertise;

    @SerializedName("introduction")
    private String introduction;

    @SerializedName("application_name")
    private String applicationName;

    /** The e-mail address of the account (own profile only). */
    @SerializedName("email")
    private String userEmail;

    /** 1 once the account has an e-mail address and password (own profile only). */
    @SerializedName("update_email_flag")
    private int updateEmailFlag;

    /** The avatar shown on the profile: the avataId of the reply, "" when it has none (updateData). */
    private transient String avatar = "";

    /** Set once the whole profile has been loaded (not only what a list gave). */
    private transient boolean isFullData;

    /**
     * Gson uses this constructor, which is what keeps the -1 defaults of the choice fields for
     * keys the reply leaves out.
     */
    public UserInfoResponse() {
    }

    /** The part of a profile that a people list already holds; the rest is loaded later. */
    public UserInfoResponse(MeetPeople meetPeople) {
        // Only these nine fields are copied, so age stays 0, the choice fields stay -1 and
        // isFullData stays false until the full profile is loaded.
        userId = meetPeople.getUserId();
        userName = meetPeople.getUserName();
        gender = meetPeople.getGender();
        avataId = meetPeople.getAvataId();
        region = meetPeople.getRegion();
        about = meetPeople.getAbout();
        voiceCallWaiting = meetPeople.isVoiceCallWaiting();
        videoCallWaiting = meetPeople.isVideoCallWaiting();
        lastLoginTime = meetPeople.getLastLogin();
        // Runs after avataId is copied, so avatar ends up equal to the list item's avatar id, or
        // "" when that id was null.
        updateData();
    }

    /** Fills what the reply left out, so the screens can read the texts without null checks. */
    public void updateData() {
        // Gson never calls this, so a parsed profile keeps these nulls until the caller runs it;
        // birthday, memo, hobby, userEmail and applicationName are not covered and can still be
        // null afterwards.
        if (userName == null) userName = "";
        if (avataId == null) avataId = "";
        if (buzzAvaId == null) buzzAvaId = "";
        if (appealComment == null) appealComment = "";
        if (status == null) status = "";
        if (lastLoginTime == null) lastLoginTime = "";
        if (typeMan == null) typeMan = "";
        if (about == null) about = "";
        if (fetish == null) fetish = "";
        if (myWorries == null) myWorries = "";
        if (expertise == null) expertise = "";
        if (introduction == null) introduction = "";
        // avataId was replaced by "" just above when null, so avatar is never null here; each call
        // overwrites any value given through setAvatar.
        avatar = avataId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public boolean isUpdateEmail() {
        // Only the value 1 counts; 0, a missing key (0) or any other number gives false.
        return updateEmailFlag == 1;
    }

    public boolean isFullData() {
        return isFullData;
    }

    /**
     * Apart from this setter, only the Parcel constructor sets it, so a profile counts as fully
     * loaded only after a caller marks it.
     */
    public void setFullData(boolean fullData) {
        isFullData = fullData;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public int getJob() {
        return job;
    }

    public void setJob(int job) {
        this.job = job;
    }

    public String getAvataId() {
        return avataId;
    }

    public void setAvataId(String avataId) {
        this.avataId = avataId;
    }

    public String getBuzzAvaId() {
        return buzzAvaId;
    }

    public void setBuzzAvaId(String buzzAvaId) {
        this.buzzAvaId = buzzAvaId;
    }

    public String getAppealComment() {
        return appealComment;
    }

    public void setAppealComment(String appealComment) {
        this.appealComment = appealComment;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public boolean isVoiceCallWaiting() {
        return voiceCallWaiting;
    }

    public void setVoiceCallWaiting(boolean voiceCallWaiting) {
        this.voiceCallWaiting = voiceCallWaiting;
    }

    public boolean isVideoCallWaiting() {
        return videoCallWaiting;
    }

    public void setVideoCallWaiting(boolean videoCallWaiting) {
        this.videoCallWaiting = videoCallWaiting;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Returns null, not false, when the server did not send is_mutual_fav, so callers must check
     * before unboxing.
     */
    public Boolean isMutualFavorite() {
        return mutualFavorite;
    }

    public void setMutualFavorite(Boolean mutualFavorite) {
        this.mutualFavorite = mutualFavorite;
    }

    public int getIsAlt() {
        return isAlt;
    }

    public void setIsAlt(int isAlt) {
        this.isAlt = isAlt;
    }

    public int isLikeAva() {
        return likeAva;
    }

    public void setLikeAva(int likeAva) {
        this.likeAva = likeAva;
    }

    public int getChatPoint() {
        return chatPoint;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getBackstageNumber() {
        return backstageNumber;
    }

    public void setBackstageNumber(int backstageNumber) {
        this.backstageNumber = backstageNumber;
    }

    public int getBuzzNumber() {
        return buzzNumber;
    }

    public void setBuzzNumber(int buzzNumber) {
        this.buzzNumber = buzzNumber;
    }

    /**
     * Returns the field's own list, so changes made through it change this profile; may be null.
     */
    public ArrayList<Image> getListImg() {
        return listImg;
    }

    public void setListImg(ArrayList<Image> listImg) {
        this.listImg = listImg;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTypeMan() {
        return typeMan;
    }

    public void setTypeMan(String typeMan) {
        this.typeMan = typeMan;
    }

    public String getFetish() {
        return fetish;
    }

    public void setFetish(String fetish) {
        this.fetish = fetish;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public int getCuteType() {
        return cuteType;
    }

    public void setCuteType(int cuteType) {
        this.cuteType = cuteType;
    }

    public int getMarriedHistory() {
        return marriedHistory;
    }

    public void setMarriedHistory(int marriedHistory) {
        this.marriedHistory = marriedHistory;
    }

    public int getAboutYourHusband() {
        return aboutYourHusband;
    }

    public void setAboutYourHusband(int aboutYourHusband) {
        this.aboutYourHusband = aboutYourHusband;
    }

    public int getAboutYourStyle() {
        return aboutYourStyle;
    }

    public void setAboutYourStyle(int aboutYourStyle) {
        this.aboutYourStyle = aboutYourStyle;
    }

    public int getJoinHours() {
        return joinHours;
    }

    public void setJoinHours(int joinHours) {
        this.joinHours = joinHours;
    }

    public int getLoveAffair() {
        return loveAffair;
    }

    public void setLoveAffair(int loveAffair) {
        this.loveAffair = loveAffair;
    }

    public String getMyWorries() {
        return myWorries;
    }

    public void setMyWorries(String myWorries) {
        this.myWorries = myWorries;
    }

    public String getExpertise() {
        return expertise;
    }

    public void setExpertise(String expertise) {
        this.expertise = expertise;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Each read takes the next value in the order writeToParcel wrote it; if one read is moved or
     * dropped, every later field gets the wrong value.
     */
    protected UserInfoResponse(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        gender = in.readInt();
        age = in.readInt();
        birthday = in.readString();
        region = in.readInt();
        job = in.readInt();
        avataId = in.readString();
        buzzAvaId = in.readString();
        appealComment = in.readString();
        about = in.readString();
        status = in.readString();
        lastLoginTime = in.readString();
        // Booleans come back from the ints written as 1 or 0.
        online = in.readInt() == 1;
        calling = in.readInt() == 1;
        voiceCallWaiting = in.readInt() == 1;
        videoCallWaiting = in.readInt() == 1;
        favorite = in.readInt() == 1;
        // readValue returns null when null was written, so a missing mutual-favorite flag stays
        // missing.
        mutualFavorite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isAlt = in.readInt();
        likeAva = in.readInt();
        point = in.readInt();
        chatPoint = in.readInt();
        backstageNumber = in.readInt();
        buzzNumber = in.readInt();
        // A null list, written as length -1 by writeTypedList, comes back as null rather than an
        // empty list.
        listImg = in.createTypedArrayList(Image.CREATOR);
        memo = in.readString();
        typeMan = in.readString();
        fetish = in.readString();
        hobby = in.readString();
        cuteType = in.readInt();
        marriedHistory = in.readInt();
        aboutYourHusband = in.readInt();
        aboutYourStyle = in.readInt();
        joinHours = in.readInt();
        loveAffair = in.readInt();
        myWorries = in.readString();
        expertise = in.readString();
        introduction = in.readString();
        applicationName = in.readString();
        userEmail = in.readString();
        updateEmailFlag = in.readInt();
        // The transient fields are read last, matching the end of writeToParcel.
        avatar = in.readString();
        isFullData = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the contract that the Parcel constructor follows.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeString(birthday);
        dest.writeInt(region);
        dest.writeInt(job);
        dest.writeString(avataId);
        dest.writeString(buzzAvaId);
        dest.writeString(appealComment);
        dest.writeString(about);
        dest.writeString(status);
        dest.writeString(lastLoginTime);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(calling ? 1 : 0);
        dest.writeInt(voiceCallWaiting ? 1 : 0);
        dest.writeInt(videoCallWaiting ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        // writeValue stores a type tag with the value, which lets a null Boolean be told apart
        // from false.
        dest.writeValue(mutualFavorite);
        dest.writeInt(isAlt);
        dest.writeInt(likeAva);
        dest.writeInt(point);
        dest.writeInt(chatPoint);
        dest.writeInt(backstageNumber);
        dest.writeInt(buzzNumber);
        // Writes -1 for a null list; otherwise the size and then each Image through its own
        // writeToParcel.
        dest.writeTypedList(listImg);
        dest.writeString(memo);
        dest.writeString(typeMan);
        dest.writeString(fetish);
        dest.writeString(hobby);
        dest.writeInt(cuteType);
        dest.writeInt(marriedHistory);
        dest.writeInt(aboutYourHusband);
        dest.writeInt(aboutYourStyle);
        dest.writeInt(joinHours);
        dest.writeInt(loveAffair);
        dest.writeString(myWorries);
        dest.writeString(expertise);
        dest.writeString(introduction);
        dest.writeString(applicationName);
        dest.writeString(userEmail);
        dest.writeInt(updateEmailFlag);
        dest.writeString(avatar);
        dest.writeInt(isFullData ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this field by its name to rebuild the profile, or an array of profiles,
     * from a Parcel.
     */
    public static final Creator<UserInfoResponse> CREATOR = new Creator<UserInfoResponse>() {
        @Override
        public UserInfoResponse createFromParcel(Parcel in) {
            return new UserInfoResponse(in);
        }

        @Override
        public UserInfoResponse[] newArray(int size) {
            return new UserInfoResponse[size];
        }
    };
}
