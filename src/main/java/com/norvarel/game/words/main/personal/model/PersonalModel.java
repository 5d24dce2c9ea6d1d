/*
 * Gson model for the personal page payload: user profile data, wallet entries and two lists of
 * menu entries. UserInfo is shown by NicknameView, WalletItem entries by MoneyView, and MenuItem
 * lists by the grids in CommonFuncView, whose cells are GridChidView. Nested classes expose
 * getters only, since Gson fills them by reflection. MenuItem's setLabel is the only nested
 * setter, so code can build placeholder entries by hand.
 */
package com.norvarel.game.words.main.personal.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PersonalModel {

    @SerializedName("user_info")
    private UserInfo user_info;
    @SerializedName("wallet_list")
    private List<WalletItem> wallet_list;
    @SerializedName("money_list")
    private List<MenuItem> money_list;
    @SerializedName("function_list")
    private List<MenuItem> function_list;

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public List<WalletItem> getWallet_list() {
        return wallet_list;
    }

    public void setWallet_list(List<WalletItem> wallet_list) {
        this.wallet_list = wallet_list;
    }

    public List<MenuItem> getMoney_list() {
        return money_list;
    }

    public void setMoney_list(List<MenuItem> money_list) {
        this.money_list = money_list;
    }

    public List<MenuItem> getFunction_list() {
        return function_list;
    }

    public void setFunction_list(List<MenuItem> function_list) {
        this.function_list = function_list;
    }

    /**
     * NicknameView opens url when the avatar, nickname, arrow or root area is tapped, settingUrl
     * from the setting icon and customerUrl from the service icon.
     */
    public static class UserInfo {

        @SerializedName("nickname")
        private String nickname;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("url")
        private String url;
        @SerializedName("customer_url")
        private String customerUrl;
        @SerializedName("setting_url")
        private String settingUrl;
        /**
         * Defaults to 0 when the key is missing; NicknameView shows it with a suffix appended,
         * e.g. 3 becomes "3枚".
         */
        @SerializedName("badge_count")
        private int badgeCount;

        public int getBadgeCount() {
            return badgeCount;
        }

        public String getUrl() {
            return url;
        }

        public String getCustomerUrl() {
            return customerUrl;
        }

        public String getSettingUrl() {
            return settingUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

    }

    /**
     * type decides which half of MoneyView the entry fills: "red" fills the left side, "coin" the
     * right side, and any other value is ignored.
     */
    public static class WalletItem {

        @SerializedName("value")
        private String value;
        @SerializedName("type")
        private String type;
        @SerializedName("unit")
        private String unit;
        @SerializedName("url")
        private String url;
        @SerializedName("today_label")
        private String todayLabel;
        @SerializedName("button_title")
        private String buttonTitle;
        @SerializedName("ext_memo")
        private String extMemo;
        /**
         * Opened by the right-hand area of the "coin" card, while url is opened by its withdraw
         * button; for "red" only url is used.
         */
        @SerializedName("two_url")
        private String twoUrl;
        /**
         * Passed unchanged to ProgressBar.setProgress, so nothing here clamps it.
         */
        @SerializedName("progress")
        private int progress;

        public int getProgress() {
            return progress;
        }

        public String getTwoUrl() {
            return twoUrl;
        }

        public String getExtMemo() {
            return extMemo;
        }

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }

        public String getUnit() {
            return unit;
        }

        public String getUrl() {
            return url;
        }

        public String getTodayLabel() {
            return todayLabel;
        }

        public String getButtonTitle() {
            return buttonTitle;
        }
    }

    /**
     * One cell of a CommonFuncView grid; type picks how GridChidView opens url (0, 1 or 2), and
     * any other type opens nothing.
     */
    public static class MenuItem {

        @SerializedName("url")
        private String url;
        @SerializedName("icon")
        private String icon;
        @SerializedName("label")
        private String label;
        @SerializedName("type")
        private int type;
        /**
         * Passed to StatsReporter when the cell is tapped with a non-empty url.
         */
        @SerializedName("report_id")
        private String reportId;

        public int getType() {
            return type;
        }

        public String getIcon() {
            return icon;
        }

        public String getReportId() {
            return reportId;
        }

        public String getUrl() {
            return url;
        }

        public String getLabel() {
            return label;
        }

        /**
         * HeaderGroupView sets "" here to make placeholder items; GridChidView treats exactly ""
         * as a placeholder and null as a normal label.
         */
        public void setLabel(String label) {
            this.label = label;
        }

    }
}
