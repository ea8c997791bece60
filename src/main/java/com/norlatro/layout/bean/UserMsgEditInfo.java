/*
 * Edit request for profile fields. Nickname and birthday can be read back, while address, email
 * and image are write-only here, so they are set for whatever consumes the whole object.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 修改个人资料的请求内容
 */
public class UserMsgEditInfo implements Serializable {
    private String nickname;
    private String birthday;
    private String address;
    private String email;
    private String image;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
