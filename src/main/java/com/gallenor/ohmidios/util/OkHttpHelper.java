/*
 * Runs blocking HTTP calls through one shared OkHttp client and returns the body as a string. When
 * the class loads, a static block gives the client an accept-all cookie store and 15-second
 * connect and read timeouts, so every request and clearCookies work on the same cookies.
 * setPicasso adds a disk cache to that client and makes it Picasso's downloader. getDataFromURL
 * builds every request; the other request methods only fill in its arguments.
 */
package com.gallenor.ohmidios.util;

import com.gallenor.ohmidios.OhGodApplication;
import com.gallenor.ohmidios.model.NameValuePair;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Helper to build and call HTTP requests using OkHttp.
 */
public final class OkHttpHelper {
    private static final int OK_RESPONSE = 200;
    private static final long PICASSO_CACHE_SIZE = 100 * 1024 * 1024L; // 100MB
    private static final String PICASSO_CACHE = "picasso-cache";

    private static final CookieManager cookieManager = new CookieManager();
    private static OkHttpClient client = new OkHttpClient();

    public static enum HttpMethod {
        GET,
        POST,
        DELETE,
        PUT
    }

    public static enum HttpMediaType {
        JSON_CONTENT(MediaType.parse("application/json; charset=utf-8")),
        FORM_CONTENT(MediaType.parse("application/x-www-form-urlencoded")),
        MEDIA_TYPE_JPG(MediaType.parse("image/jpeg"));

        private final MediaType mediaType;

        private HttpMediaType(MediaType mt) {
            mediaType = mt;
        }

        public MediaType getMediaType() {
            return mediaType;
        }
    }

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client.setCookieHandler(cookieManager);
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
    }

    /**
     * Empties the store that all requests share, so the next call sends no cookies.
     */
    public static void clearCookies() {
        cookieManager.getCookieStore().removeAll();
    }

    public static void setPicasso(OhGodApplication application) {
        File cacheDir = new File(application.getCacheDir(), PICASSO_CACHE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The cache is set on the shared client, so it also applies to getDataFromURL requests,
        // not only to Picasso images.
        client.setCache(new Cache(cacheDir, PICASSO_CACHE_SIZE));
        Picasso picasso = new Picasso.Builder(application)
                .downloader(new OkHttpDownloader(client))
                .build();
        picasso.setIndicatorsEnabled(false);
        // Picasso accepts a singleton only before one exists, so this must run once, before any
        // code obtains the Picasso instance.
        Picasso.setSingletonInstance(picasso);
    }

    /**
     * Blocks the calling thread until the response arrives, so it must not run on Android's main
     * thread.
     */
    public static String getDataFromURL(String uri, HttpMethod method,
                                        List<NameValuePair> params, List<NameValuePair> headers,
                                        HttpMediaType mediaType, String content) throws IOException {
        if (method == null)
            method = HttpMethod.GET;

        // For GET and DELETE, params are appended after a "?" in the form produced by
        // UrlEncodedUtils.format. For POST and PUT, they go into the body instead.
        if ((method == HttpMethod.GET || method == HttpMethod.DELETE)
                && params != null)
            uri = uri + "?" + UrlEncodedUtils.format(params, "utf-8");

        // Asks the server to close the connection after responding.
        Request.Builder builder = new Request.Builder().url(uri).header("Connection", "close");

        if (headers != null) {
            // addHeader keeps earlier values with the same name, so duplicate names are all sent.
            for (NameValuePair nvp : headers)
                builder = builder.addHeader(nvp.getName(), nvp.getValue());
        }

        if (method == HttpMethod.POST ||
                method == HttpMethod.PUT) {

            // A non-null content takes priority: params are then sent neither as a form nor in the
            // query. For DELETE, builder.delete() sends an empty body, with params already in the
            // URL.
            if (content == null) {
                if (params != null) {
                    FormEncodingBuilder feBuilder = new FormEncodingBuilder();
                    // An empty list still yields a form with one placeholder field, so the body is
                    // never empty.
                    if (params.size() == 0)
                        feBuilder = feBuilder.add("empty", "form");

                    Iterator<NameValuePair> it = params.iterator();
                    NameValuePair nvp;
                    while (it.hasNext()) {
                        nvp = it.next();
                        feBuilder = feBuilder.add(nvp.getName(), nvp.getValue());
                    }

                    builder = builder.method(method.toString(), feBuilder.build());
                } else
                    builder = builder.method(method.toString(), null);
            } else {
                // This is the only place mediaType is used; if it is null, content goes out with
                // no media type. postToUrl passes FORM_CONTENT but never content, so its calls
                // take the form branch.
                builder = builder.method(method.toString(),
                        RequestBody.create(mediaType != null ? mediaType.getMediaType() : null,
                                content));
            }
        } else if (method == HttpMethod.DELETE)
            builder = builder.delete();

        Request request = builder.build();

        Response response = client.newCall(request).execute();
        // Any status other than 200, including 201 or 204, raises an IOException with no message,
        // once the body is closed so that its connection is released.
        if (response.code() != OK_RESPONSE) {
            response.body().close();
            throw new IOException();
        }

        // Reads the whole body into memory and closes it.
        return response.body().string();
    }

    public static String getFromUrl(String url, List<NameValuePair> params) throws IOException {
        return getDataFromURL(url, HttpMethod.GET, params, null, null, null);
    }

    public static String getFromUrl(String url) throws IOException {
        return getDataFromURL(url, HttpMethod.GET, null, null, null, null);
    }

    public static String postToUrl(String url, List<NameValuePair> params) throws IOException {
        return getDataFromURL(url, HttpMethod.POST, params, null, HttpMediaType.FORM_CONTENT, null);
    }

}
