/*
 * Assembles a URL from a base, extra path segments and encoded query parameters, which are kept
 * apart until build joins them.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class UrlBuilder {

    private String baseUrl;
    private ArrayList<String> params;

    public UrlBuilder(String url) {
        baseUrl = url;
    }

    public UrlBuilder addParam(String param, Object value) {
        // Null and empty values are skipped, so optional parameters can be passed without checks.
        if (value == null) {
            return this;
        }
        String valueString = String.valueOf(value);
        if (valueString.length() == 0) {
            return this;
        }
        try {
            if (params == null) {
                params = new ArrayList<>();
            }
            // Both name and value are encoded with the platform default charset.
            String charset = Charset.defaultCharset().name();
            param = URLEncoder.encode(param, charset);
            valueString = URLEncoder.encode(valueString, charset);
            params.add(param + "=" + valueString);
            return this;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public String build() {
        if (params == null || params.size() == 0) {
            return baseUrl;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(baseUrl);
        for (int i = 0; i < params.size(); i++) {
            if (i == 0 && !baseUrl.contains("?")) {
                buf.append('?');
            } else {
                buf.append('&');
            }
            buf.append(params.get(i));
        }
        return buf.toString();
    }

    public UrlBuilder appendPath(String path) {
        // Adds a slash only when the base lacks a trailing one; a leading slash in path is kept.
        baseUrl = (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + path;
        return this;
    }
}
