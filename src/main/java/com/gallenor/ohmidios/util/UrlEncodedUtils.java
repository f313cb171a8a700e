package com.gallenor.ohmidios.util;

import com.gallenor.ohmidios.model.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds a query string such as "a=1&b=x+y" from name-value pairs.
 */
public final class UrlEncodedUtils {

    public static String format(List<NameValuePair> pairs, String charset) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(pair.getName(), charset)).append('=')
                    .append(URLEncoder.encode(pair.getValue(), charset));
        }
        return result.toString();
    }
}
