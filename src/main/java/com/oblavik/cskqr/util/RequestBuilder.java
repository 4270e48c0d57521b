package com.oblavik.cskqr.util;

import android.net.Uri;

/**
 * Builds a URL on the app server: the base address from the settings, a path and query
 * parameters.
 */
public class RequestBuilder {

    private static final String KEY_SERVER_ADDRESS = "pref_server_address";
    private static final String DEFAULT_SERVER_ADDRESS = "https://share.example";

    private String path = "";
    private final StringBuilder query = new StringBuilder();

    public RequestBuilder path(String path) {
        this.path = path;
        return this;
    }

    /** Adds name=value; with encode the value is URL-encoded, else it goes in as it is. */
    public RequestBuilder param(String name, String value, boolean encode) {
        query.append(query.length() == 0 ? '?' : '&').append(name).append('=')
                .append(encode ? Uri.encode(value) : value);
        return this;
    }

    public String buildUrl() {
        return CacheConfig.get(KEY_SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS) + path + query;
    }
}
