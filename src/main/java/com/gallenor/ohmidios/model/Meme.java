/*
 * Turns listing-page HTML into Meme values with Jsoup and sorts each entry by markers found in its
 * markup. parseMemes pairs every title link with a listing panel. The constructor first picks a
 * type from the panel's HTML, then pulls the media URL with a selector chosen by that type, and an
 * empty URL turns the entry into an AD. GIF entries also get a static preview image. parseComments
 * and getAdMeme build the comment block and a bare ad entry on their own.
 */
package com.gallenor.ohmidios.model;

import com.gallenor.ohmidios.Settings.MemeType;

import java.io.Serializable;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import static com.gallenor.ohmidios.Settings.MemeType.IMAGE;
import static com.gallenor.ohmidios.Settings.MemeType.VIDEO;
import static com.gallenor.ohmidios.Settings.MemeType.VINE;

public class Meme implements Serializable {

    private MemeType type;
    private String title;
    private String url;
    private String detailedUrl;
    private String previewImage;

    private Meme() {

    }

    public Meme(String title, Element element, String detailedUrl) {
        this.title = title;
        this.detailedUrl = detailedUrl;
        this.type = getType(element);
        this.url = getUrl(this.type, element);
        // Selectors that match nothing yield an empty string. For example, a panel that fell
        // through to IMAGE but holds no "div img" ends up typed AD.
        if(this.url.length() == 0) {
            this.type = MemeType.AD;
        }
    }

    public static ArrayList<Meme> parseMemes(String html) {
        ArrayList<Meme> memes = new ArrayList<>();

        Document document = Jsoup.parse(html);
        Elements memeTitles = document.select("div[class=col-lg-9 col-sm-10 col-xs-10]").select("h3 a");
        Elements memeTypes = document.select("div[class=panel-body fu-listing]");

        for (int i = 0; i < memeTitles.size(); i++) {
            // Panels are read at i + 1, so the first matching panel is skipped and the title at
            // index 0 pairs with the second panel.
            Meme meme = new Meme(memeTitles.get(i).html(), memeTypes.get(i + 1), memeTitles.get(i).attr("href"));
            if(meme.getType() == MemeType.GIF) {
                meme.setPreviewImage(memeTypes.get(i + 1).select("div div a img[class=static]").attr("src"));
            }
            memes.add(meme);
        }

        return memes;
    }

    public static String parseComments(String html) {
        Document document = Jsoup.parse(html);
        Elements comments = document.select("div[id=comment-div]");
        // Only the first comment container is kept. Every "Responder" text is removed, and a style
        // rule is appended so avatars are 40px wide and float left.
        return comments.get(0).outerHtml().replace("Responder", "") +
                "<style> img.comment-avatar {width: 40px; float: left;}</style>";
    }

    public static Meme getAdMeme() {
        // Ad entries carry only a type, so title, URLs and preview stay null.
        Meme meme = new Meme();
        meme.type = MemeType.AD;
        return meme;
    }

    private String getUrl(MemeType type, Element element) {
        String url;

        if (type.equals(IMAGE)) {
            url = element.select("div img").attr("src");
        } else if (type.equals(VIDEO)) {
            // The iframe src is prefixed with "http:", so a protocol-relative src such as
            // "//host/embed" becomes a full URL.
            url = "http:" + element.select("div div iframe").attr("src");
        } else if (type.equals(VINE)) {
            url = element.select("div iframe").attr("src");
        } else if (type.equals(MemeType.GIF)) {
            url = element.select("div div a img[class=animate]").attr("src");
        } else {
            url = "";
        }

        return url;
    }

    private MemeType getType(Element element) {
        // Order matters: the YouTube check wins over the GIF and vine markers, and anything
        // matching none of them is IMAGE.
        if (element.outerHtml().contains("//www.youtube.com/")) {
            return VIDEO;
        } else if(element.outerHtml().contains("indirect-gif")) {
            return MemeType.GIF;
        } else if (element.outerHtml().contains("vine-embed")) {
            return VINE;
        }

        return IMAGE;
    }

    public MemeType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailedUrl() {
        return detailedUrl;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

}
