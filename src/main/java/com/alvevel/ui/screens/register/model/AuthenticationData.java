/*
 * Each value sits in a private field behind a getter and a setter, with no logic: nothing is
 * checked, defaulted or derived. Numbers start at 0, flags at false, and strings and the page list
 * at null until set. finishRegister is the one field with two getters, getFinishRegister and
 * isFinishRegister, and both return the same int. Setters store what they get as is, so the list
 * passed to setAccessedPages is the same object getAccessedPages returns, and later changes to it
 * show through.
 */
package com.alvevel.ui.screens.register.model;

import java.util.ArrayList;

/**
 * The session data of a successful log-in, sign-up or password reset, built from the server's reply
 * (LoginResponse, SignUpResponse, SendCode) and stored by UserPrefs and AppPrefs.
 */
public class AuthenticationData {

    /**
     * Identity fields of the session; userId, userName and avatarId stay null until their setters
     * run.
     */
    private String userId;
    private String userName;
    private String avatarId;
    /**
     * Held as given; nothing here checks that it is non-empty.
     */
    private String token;
    /**
     * Account counters for notifications, chats, points, friends and favourites in both
     * directions; each is a plain int that stays 0 until set.
     */
    private int numNotification;
    private int numMyChat;
    private int numPoint;
    private int numFriend;
    private int numFavourite;
    private int numFavouriteMe;
    private int gender;
    /**
     * Point amounts for the individual features, all ints; nothing here limits them to positive
     * values.
     */
    private int unlockFavoritePoints;
    private int unlockWhoCheckMeOutPoints;
    private int dailyBonusPoints;
    private int saveImagePoints;
    private int onlineAlertPoints;
    private int winkBombPoints;
    private int inviteFriendPoints;
    /**
     * The only double among the point values, so a fraction set here survives, unlike in the int
     * fields around it.
     */
    private double rateDistributionPoints;
    private String inviteUrl;
    /**
     * Kept as a String, unlike the int time fields further down; no parsing or format is applied
     * here.
     */
    private String lookAtMeTime;
    /**
     * Stored as an int rather than a boolean, so any number, not only 0 or 1, can be kept and read
     * back.
     */
    private int finishRegister;
    /**
     * Also an int flag with no range check, in the same way as finishRegister.
     */
    private int verificationFlag;
    private boolean updateEmail;
    /**
     * Price and bonus of the backstage feature, then the point amounts for comments and chats, all
     * ints that start at 0.
     */
    private int backstagePrice;
    private int backstageBonus;
    private int commentPoint;
    private int chatPoint;
    private int userType;
    private String email;
    /**
     * Kept as a String, as received; no date parsing happens here.
     */
    private String regDate;
    private String defaultTemplate;
    /**
     * Display switches that start at false until set.
     */
    private boolean turnOffShowGift;
    private boolean settingShowNews;
    private String applicationName;
    /**
     * These three times are ints that start at 0; no unit or conversion is applied in this class.
     */
    private int checkoutTime;
    private int favouriteTime;
    private int backstageTime;
    /**
     * Feature switches for video, voice and age verification, each false until set.
     */
    private boolean enableVideo;
    private boolean enableVoice;
    private boolean verifiedAge;
    /**
     * Null until setAccessedPages runs, so getAccessedPages can return null.
     */
    private ArrayList<String> accessedPages;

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

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    /**
     * Returns null until setToken has run.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getNumNotification() {
        return numNotification;
    }

    public void setNumNotification(int numNotification) {
        this.numNotification = numNotification;
    }

    public int getNumMyChat() {
        return numMyChat;
    }

    public void setNumMyChat(int numMyChat) {
        this.numMyChat = numMyChat;
    }

    /**
     * Returns the stored count as is; nothing here adds to it or subtracts from it.
     */
    public int getNumPoint() {
        return numPoint;
    }

    public void setNumPoint(int numPoint) {
        this.numPoint = numPoint;
    }

    public int getNumFriend() {
        return numFriend;
    }

    public void setNumFriend(int numFriend) {
        this.numFriend = numFriend;
    }

    public int getNumFavourite() {
        return numFavourite;
    }

    public void setNumFavourite(int numFavourite) {
        this.numFavourite = numFavourite;
    }

    public int getNumFavouriteMe() {
        return numFavouriteMe;
    }

    public void setNumFavouriteMe(int numFavouriteMe) {
        this.numFavouriteMe = numFavouriteMe;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getUnlockFavoritePoints() {
        return unlockFavoritePoints;
    }

    public void setUnlockFavoritePoints(int unlockFavoritePoints) {
        this.unlockFavoritePoints = unlockFavoritePoints;
    }

    public int getUnlockWhoCheckMeOutPoints() {
        return unlockWhoCheckMeOutPoints;
    }

    public void setUnlockWhoCheckMeOutPoints(int unlockWhoCheckMeOutPoints) {
        this.unlockWhoCheckMeOutPoints = unlockWhoCheckMeOutPoints;
    }

    public int getDailyBonusPoints() {
        return dailyBonusPoints;
    }

    public void setDailyBonusPoints(int dailyBonusPoints) {
        this.dailyBonusPoints = dailyBonusPoints;
    }

    public int getSaveImagePoints() {
        return saveImagePoints;
    }

    public void setSaveImagePoints(int saveImagePoints) {
        this.saveImagePoints = saveImagePoints;
    }

    public int getOnlineAlertPoints() {
        return onlineAlertPoints;
    }

    public void setOnlineAlertPoints(int onlineAlertPoints) {
        this.onlineAlertPoints = onlineAlertPoints;
    }

    public int getWinkBombPoints() {
        return winkBombPoints;
    }

    public void setWinkBombPoints(int winkBombPoints) {
        this.winkBombPoints = winkBombPoints;
    }

    public int getInviteFriendPoints() {
        return inviteFriendPoints;
    }

    public void setInviteFriendPoints(int inviteFriendPoints) {
        this.inviteFriendPoints = inviteFriendPoints;
    }

    /**
     * Returns the double unrounded, e.g. 0.5 stays 0.5.
     */
    public double getRateDistributionPoints() {
        return rateDistributionPoints;
    }

    public void setRateDistributionPoints(double rateDistributionPoints) {
        this.rateDistributionPoints = rateDistributionPoints;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public String getLookAtMeTime() {
        return lookAtMeTime;
    }

    public void setLookAtMeTime(String lookAtMeTime) {
        this.lookAtMeTime = lookAtMeTime;
    }

    /**
     * Reads the same field as isFinishRegister.
     */
    public int getFinishRegister() {
        return finishRegister;
    }

    /**
     * Despite the is prefix it returns the int, not a boolean: after setFinishRegister(2), both
     * getters give 2.
     */
    public int isFinishRegister() {
        return finishRegister;
    }

    /**
     * Feeds both getFinishRegister and isFinishRegister.
     */
    public void setFinishRegister(int finishRegister) {
        this.finishRegister = finishRegister;
    }

    public int getVerificationFlag() {
        return verificationFlag;
    }

    public void setVerificationFlag(int verificationFlag) {
        this.verificationFlag = verificationFlag;
    }

    /**
     * A plain boolean getter, false until setUpdateEmail(true).
     */
    public boolean isUpdateEmail() {
        return updateEmail;
    }

    public void setUpdateEmail(boolean updateEmail) {
        this.updateEmail = updateEmail;
    }

    public int getBackstagePrice() {
        return backstagePrice;
    }

    public void setBackstagePrice(int backstagePrice) {
        this.backstagePrice = backstagePrice;
    }

    public int getBackstageBonus() {
        return backstageBonus;
    }

    public void setBackstageBonus(int backstageBonus) {
        this.backstageBonus = backstageBonus;
    }

    public int getCommentPoint() {
        return commentPoint;
    }

    public void setCommentPoint(int commentPoint) {
        this.commentPoint = commentPoint;
    }

    public int getChatPoint() {
        return chatPoint;
    }

    public void setChatPoint(int chatPoint) {
        this.chatPoint = chatPoint;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getDefaultTemplate() {
        return defaultTemplate;
    }

    public void setDefaultTemplate(String defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    public boolean isTurnOffShowGift() {
        return turnOffShowGift;
    }

    public void setTurnOffShowGift(boolean turnOffShowGift) {
        this.turnOffShowGift = turnOffShowGift;
    }

    public boolean isSettingShowNews() {
        return settingShowNews;
    }

    public void setSettingShowNews(boolean settingShowNews) {
        this.settingShowNews = settingShowNews;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Returns 0 until setCheckoutTime runs.
     */
    public int getCheckoutTime() {
        return checkoutTime;
    }

    public void setCheckoutTime(int checkoutTime) {
        this.checkoutTime = checkoutTime;
    }

    public int getFavouriteTime() {
        return favouriteTime;
    }

    public void setFavouriteTime(int favouriteTime) {
        this.favouriteTime = favouriteTime;
    }

    public int getBackstageTime() {
        return backstageTime;
    }

    public void setBackstageTime(int backstageTime) {
        this.backstageTime = backstageTime;
    }

    public boolean isEnableVideo() {
        return enableVideo;
    }

    public void setEnableVideo(boolean enableVideo) {
        this.enableVideo = enableVideo;
    }

    public boolean isEnableVoice() {
        return enableVoice;
    }

    public void setEnableVoice(boolean enableVoice) {
        this.enableVoice = enableVoice;
    }

    /**
     * False until setVerifiedAge(true).
     */
    public boolean isVerifiedAge() {
        return verifiedAge;
    }

    public void setVerifiedAge(boolean verifiedAge) {
        this.verifiedAge = verifiedAge;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object's data.
     */
    public ArrayList<String> getAccessedPages() {
        return accessedPages;
    }

    /**
     * Keeps the reference it is given, null included; the list is not copied.
     */
    public void setAccessedPages(ArrayList<String> accessedPages) {
        this.accessedPages = accessedPages;
    }
}
