/*
 * Holds the signed-in user as parsed from the account server's JSON. AccountHelper writes it to
 * preferences as JSON and reads it back from there.
 */
package com.norvarel.open.biz.account;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the account server sends it.
 */
public class UserModel {

  /**
   * A shared instance with every field at its default, returned when nothing is stored.
   * AccountHelper compares against it by identity, so setters called on it change this one shared
   * object.
   */
  public static final UserModel EMPTY = new UserModel();

  private String token;
  /**
   * SerializedName maps the server's snake_case keys onto these fields. Fields without the
   * annotation use their own names as JSON keys.
   */
  @SerializedName("user_id")
  private String userId;
  @SerializedName("member_id")
  private String memberId;
  @SerializedName("is_new_user")
  private boolean newUser;
  /**
   * Kept as the raw int. isBindWechat and isBindPhone count only 1 as bound, so 0, 2 or a missing
   * key all read as false.
   */
  @SerializedName("bind_wechat")
  private int bindWechat;
  @SerializedName("bind_phone")
  private int bindPhone;
  private String nickname;
  private String avatar;
  private String phone;
  private int sex;
  @SerializedName("request_code")
  private String requestCode;

  public String getToken() {
    return token;
  }

  public String getUserId() {
    return userId;
  }

  public String getRequestCode() {
    return requestCode;
  }

  public String getMemberId() {
    return memberId;
  }

  public boolean isNewUser() {
    return newUser;
  }

  public boolean isBindWechat() {
    return bindWechat == 1;
  }

  public void setBindWechat(int bindWechat) {
    this.bindWechat = bindWechat;
  }

  public boolean isBindPhone() {
    return bindPhone == 1;
  }

  public void setBindPhone(int bindPhone) {
    this.bindPhone = bindPhone;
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

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public int getSex() {
    return sex;
  }

  public void setSex(int sex) {
    this.sex = sex;
  }
}
