/*
 * JUnit tests that call the app's parsers, its form encoder and its scroll listener directly with
 * hand-built input, then assert the exact values returned or the pages requested; the markup
 * copies the class names and nesting that the site's pages carry.
 */
package com.gallenor.ohmidios;

import com.gallenor.ohmidios.Settings.MemeType;
import com.gallenor.ohmidios.model.Meme;
import com.gallenor.ohmidios.model.Moderate;
import com.gallenor.ohmidios.model.NameValuePair;
import com.gallenor.ohmidios.model.OhDiosResponse;
import com.gallenor.ohmidios.util.EndlessScrollListener;
import com.gallenor.ohmidios.util.UrlEncodedUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The parsing, encoding and paging rules that the screens rest on.
 */
public class RulesTest {

    /**
     * Wraps media as one listing entry: a linked title, then the media inside a panel-body
     * fu-listing block.
     */
    private static String item(String media) {
        return "<div class=\"col-lg-9 col-sm-10 col-xs-10\"><h3><a href=\"/fu/1\">T</a></h3>"
                + "<div class=\"panel-body fu-listing\">" + media + "</div></div>";
    }

    @Test
    public void memesGetTheirTypeAndUrlFromTheMarkupAndNoUrlMakesAnAd() {
        // The leading intro panel yields no meme, so index 0 is the image; the last entry has no
        // media but is still returned, as an AD with an empty URL.
        List<Meme> memes = Meme.parseMemes("<div class=\"panel-body fu-listing\">intro</div>"
                + item("<div><img src=\"a.png\"></div>")
                + item("<div><div><iframe src=\"//www.youtube.com/embed/v1\"></iframe></div></div>")
                + item("<div><iframe class=\"vine-embed\" src=\"https://vine.co/v/1\"></iframe></div>")
                + item("<div><div><a class=\"indirect-gif\"><img class=\"static\" src=\"s.png\">"
                        + "<img class=\"animate\" src=\"g.gif\"></a></div></div>")
                + item("<div>no media</div>"));
        MemeType[] types = {MemeType.IMAGE, MemeType.VIDEO, MemeType.VINE, MemeType.GIF, MemeType.AD};
        // Only the protocol-relative YouTube src gains http:, while the other sources stay as
        // written.
        String[] urls = {"a.png", "http://www.youtube.com/embed/v1", "https://vine.co/v/1", "g.gif", ""};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], memes.get(i).getType());
            assertEquals(urls[i], memes.get(i).getUrl());
        }
        // A GIF's preview is its static img and its URL is the animated one.
        assertEquals("s.png", memes.get(3).getPreviewImage());
    }

    @Test
    public void aMemeToModerateGetsItsSharesIdAndMedia() {
        // The shares come from the width percentage of the two progress bars: 70 follows another
        // style rule and 30 has no space before it. The id comes from data-fid.
        String page = "<div class=\"progress-bar\" style=\"color: red; width: 70%\"></div>"
                + "<div class=\"progress-bar\" style=\"width:30%\"></div><div class=\"panel-body fu-listing\">intro</div>"
                + "<div class=\"panel-body fu-listing\"><h3>Goal</h3>MEDIA</div><div class=\"btn-group bd-red\" data-fid=\"12\">";
        Moderate video = Moderate.parseModerate(page.replace("MEDIA",
                "<div><div><iframe src=\"//www.youtube.com/embed/m1\"></iframe></div></div>"));
        assertEquals(70, video.getPositives());
        assertEquals(30, video.getNegatives());
        assertEquals(12, video.getId());
        assertEquals("Goal", video.getTitle());
        assertEquals(MemeType.VIDEO, video.getType());
        assertEquals("http://www.youtube.com/embed/m1", video.getUrl());
        Moderate gif = Moderate.parseModerate(page.replace("MEDIA", "<div><img src=\"g.gif\"></div>"));
        assertEquals(MemeType.GIF, gif.getType());
        assertEquals("g.gif", gif.getUrl());
    }

    @Test
    public void aResponseThatIsNoJsonIsKo() {
        // Text that is not JSON yields status ko instead of an exception.
        assertEquals("ko", OhDiosResponse.parseResponse("<html>error</html>").getStatus());
        OhDiosResponse ok = OhDiosResponse.parseResponse("{\"status\":\"ok\",\"message\":\"Hi\"}");
        assertEquals("ok", ok.getStatus());
        assertEquals("Hi", ok.getMessage());
    }

    @Test
    public void pairsAreUrlEncodedAndJoined() throws Exception {
        List<NameValuePair> pairs = Arrays.asList(new NameValuePair("a", "1"), new NameValuePair("b c", "x y&z=ñ"));
        // Spaces become +, and the & and = inside a value are escaped so they can't split pairs; ñ
        // becomes its UTF-8 bytes C3 B1.
        assertEquals("a=1&b+c=x+y%26z%3D%C3%B1", UrlEncodedUtils.format(pairs, "utf-8"));
    }

    @Test
    public void theScrollListenerAsksEachPageOnceAndStartsOverOnReset() {
        final List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };
        // The three calls at a total of 6 items ask only for page 2, and growing to 12 items asks
        // for page 3; after reset, a 6-item scroll asks for page 2 again instead of page 4.
        listener.onScroll(null, 0, 2, 6);
        listener.onScroll(null, 3, 2, 6);
        listener.onScroll(null, 4, 2, 6);
        listener.onScroll(null, 10, 2, 12);
        listener.reset();
        listener.onScroll(null, 4, 2, 6);
        assertEquals(Arrays.asList(2, 3, 2), pages);
    }
}
