/*
 * Splits an absolute URL into scheme, authority, path, query pairs and fragment, throwing
 * IllegalArgumentException on input that doesn't fit that shape or has reserved characters in the
 * path, query or fragment. The constructor does all parsing; setters replace parts without checks.
 * getUrl and toString rebuild the URL from the current fields, keeping query pairs in order.
 */
package com.mirovio.neptune.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class URLParser {
    /**
     * The authority is never checked against these, so "host:8080" is accepted.
     */
    private final String[] protectChar = {":", "/", "&", "?", "=", "@", "[", "]"};
    private final String url;
    private String path;
    private Map<String, String> queryParams;
    private String fragment;
    private String authority;
    private String scheme;

    public URLParser(String url) {
        this.url = Objects.requireNonNull(url);
        String[] split = url.split("://");
        if (split.length != 2) {
            invalidUrl();
        }
        this.scheme = split[0];
        if (isBlank(scheme)) {
            invalidUrl();
        }
        String s = split[1];

        // More than one '?' or '#' yields over two pieces.
        if (s.split("\\?").length > 2 || s.split("#").length > 2) {
            invalidUrl();
        }

        // Runs before any part is cut out: "h//a///b" becomes "h/a/b".
        s = s.replaceAll("/+", "/");

        if (s.contains("#")) {
            this.fragment = s.substring(s.indexOf("#") + 1);
            checkProtectChar(this.fragment);
            s = s.substring(0, s.indexOf("#"));
        }

        if (s.contains("?")) {
            String queryStr = s.substring(s.indexOf("?") + 1);
            if (!isBlank(queryStr)) {
                String[] queryArray = queryStr.split("&");
                this.queryParams = new LinkedHashMap<>(queryArray.length);
                for (String query : queryArray) {
                    // "k=" and "a=b=c" are rejected; a repeated key keeps its first position but
                    // takes the later value.
                    String[] keyValue = query.split("=");
                    if (keyValue.length != 2) {
                        invalidUrl();
                    }
                    checkProtectChar(keyValue[0]);
                    checkProtectChar(keyValue[1]);
                    queryParams.put(keyValue[0], keyValue[1]);
                }
            }
            s = s.substring(0, s.indexOf("?"));
        }

        split = s.split("/");
        // "host" or "host/" gives an authority with a null path; a leading '/' or an empty
        // remainder leaves a blank first piece and is rejected.
        if (split.length == 1 && !isBlank(split[0])) {
            this.authority = split[0];
        } else if (split.length > 1 && !isBlank(split[0])) {
            int index = s.indexOf("/");
            this.authority = s.substring(0, index);
            this.path = s.substring(index + 1);
            // Slashes become spaces so the separators pass while a reserved character inside a
            // segment is caught.
            checkProtectChar(path.replace("/", " "));
        } else {
            invalidUrl();
        }
    }

    private void invalidUrl() {
        throw new IllegalArgumentException("Invalid url: " + url);
    }

    private void checkProtectChar(String str) {
        for (String c : protectChar) {
            if (str.contains(c)) {
                invalidUrl();
            }
        }
    }

    /**
     * Built from the current fields, not the constructor's string, so setter changes show up.
     */
    public String getUrl() {
        String url = scheme + "://" + authority;
        if (!isBlank(this.path)) {
            url += "/" + this.path;
        }
        // Pairs come out in the order they were parsed or set.
        if (!getQueryParams().isEmpty()) {
            url += "?" + getQueryParams().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        }
        if (this.fragment != null) {
            url += "#" + this.fragment;
        }
        return url;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map<String, String> getQueryParams() {
        // Returns the parser's own map when present, so edits through it change the output;
        // otherwise an immutable empty map.
        return queryParams == null ? Collections.emptyMap() : queryParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    /**
     * Creates the map on first use, so a URL parsed without a query can gain one.
     */
    public void setQueryParam(String key, String value) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        if (queryParams == null) {
            queryParams = new LinkedHashMap<>();
        }
        queryParams.put(key, value);
    }

    public String getFragment() {
        return this.fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public String getAuthority() {
        return this.authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getScheme() {
        return this.scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String toString() {
        return getUrl();
    }


    private boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
