/*
 * Holds one IM user's id, fixed at construction, plus a nickname and avatar that start null and
 * are filled later through the setters.
 */
package com.quametec.xinhuar.manager.im;

/**
 * Nickname and avatar of an IM user, cached by IMUserProfileManager.
 */
public class IMUserProfile {
    /**
     * The only field without a setter; it identifies the profile.
     */
    private int userId;
    private String nickname;
    private String avatar;

    public IMUserProfile(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
