package com.evmero.ihp.libs.third;

/**
 * Profile returned by a third-party login. The field comments name the source field on each
 * platform.
 */
public class UserInfo {
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
    public static final String GENDER_UNKWON = "U";
    public String openId;      // qq:  openid;  wx : unionid
    public String nickName;    // qq nickname;  wx :  nickname
    public String avatar;      // qq: figureurl_qq_2，qq大图像url path; wx :  headimgurl 图像url path
    /**
     * One of the GENDER_* values when built by QQHelper.
     */
    public String gender;      // qq: gender; wx : sex

    public UserInfo() {
    }

    public UserInfo(String openId, String nickName, String avatar, String gender) {
        this.openId = openId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.gender = gender;
    }
}
