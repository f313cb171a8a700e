/*
 * Parses a single moderation page into vote counts, an id and one listing entry. parseModerate
 * reads the CSS widths of the first two progress bars as the positive and negative values,
 * data-fid as the id, and the second listing panel. The constructor then derives the type, the URL
 * and the title from that panel, in that order. Only video, GIF and image are told apart here.
 */
package com.gallenor.ohmidios.model;

import com.gallenor.ohmidios.Settings.MemeType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import static com.gallenor.ohmidios.Settings.MemeType.IMAGE;
import static com.gallenor.ohmidios.Settings.MemeType.VIDEO;

public class Moderate {
    private MemeType type;
    private String title;
    private String url;
    private int positives;
    private int negatives;
    private int id;

    public Moderate(int positives, int negatives, int id, Element typeAndTitle) {
        this.positives = positives;
        this.negatives = negatives;
        this.id = id;
        this.type = getType(typeAndTitle);
        this.url = getUrl(this.type, typeAndTitle);
        this.title = typeAndTitle.select("h3").get(0).html();
    }

    public static Moderate parseModerate(String html) {
        Document document = Jsoup.parse(html);
        Elements votings = document.select("div[class=progress-bar]");
        Element typeAndTitle = document.select("div[class=panel-body fu-listing]").get(1);
        // Integer.parseInt throws NumberFormatException when the attribute is missing or not a
        // plain integer.
        int id = Integer.parseInt(document.select("div[class=btn-group bd-red]").attr("data-fid"));
        return new Moderate(getWidth(votings.get(0).attr("style")), getWidth(votings.get(1).attr("style")), id, typeAndTitle);
    }

    /**
     * Takes the text after the last "width:", drops "%" and trims. For example, "color:red; width:
     * 65%" gives 65, and a style with no width gives 0.
     */
    private static int getWidth(String widthString) {
        int index = widthString.lastIndexOf("width:");
        if (index < 0) {
            return 0;
        } else {
            widthString = widthString.substring(index + 6);
            widthString = widthString.replace("%", "").trim();
            return Integer.parseInt(widthString);
        }
    }

    public MemeType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    private String getUrl(MemeType type, Element element) {
        String url;

        if (type.equals(IMAGE)) {
            url = element.select("img").attr("src");
        } else if (type.equals(VIDEO)) {
            url = "http:" + element.select("div iframe").attr("src");
        } else if (type.equals(MemeType.GIF)) {
            url = element.select("img").attr("src");
        } else {
            url = "";
        }

        return url;
    }

    private MemeType getType(Element element) {
        if (element.outerHtml().contains("//www.youtube.com/")) {
            return VIDEO;
        } else if (element.outerHtml().contains(".gif")) {
            return MemeType.GIF;
        }

        return IMAGE;
    }

    public int getPositives() {
        return positives;
    }

    public int getNegatives() {
        return negatives;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
