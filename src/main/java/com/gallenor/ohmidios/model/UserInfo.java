/*
 * Reads a user's profile header from HTML into a user name, a shown name and an avatar URL, using
 * Jsoup selectors on one heading block.
 */
package com.gallenor.ohmidios.model;

import java.io.Serializable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class UserInfo implements Serializable {
    private String userName;
    private String visibleName;
    private String imageUrl;

    public UserInfo(String userName, String visibleName, String imageUrl) {
        this.imageUrl = imageUrl;
        this.userName = userName;
        this.visibleName = visibleName;
    }

    public static UserInfo parseUserInfo(String html) {
        Document document = Jsoup.parse(html);
        Elements userInfo = document.select("div[class=panel-heading user-heading]");
        // The user name comes from the avatar's alt attribute, the avatar URL from its src, and
        // the shown name from the h4 text. If the header is absent, all three are empty strings.
        return new UserInfo(userInfo.select("a img").attr("alt"), userInfo.select("h4").text(), userInfo.select("a img").attr("src"));
    }

    public String getUserName() {
        return userName;
    }

    public String getVisibleName() {
        return visibleName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
