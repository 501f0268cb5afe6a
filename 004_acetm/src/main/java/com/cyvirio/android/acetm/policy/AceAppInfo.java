/*
 * Turns a list of apps into query chunks: the constructor strips the '^' and '@' separators from
 * both names, and toQueryString joins the cleaned pairs, starting a new chunk once the running
 * text has passed 512 characters.
 */
package com.cyvirio.android.acetm.policy;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed app for the APP/LIST event: "packageName@appName" entries joined by '^', cut into
 * chunks after 512 characters, one event per chunk (the layout of the product query).
 */
public class AceAppInfo {

    private final String packageName;
    private final String appName;

    public AceAppInfo(@Nullable String packageName, @Nullable String appName) {
        // A null name becomes empty, so an app without a label still yields "package@".
        this.packageName = clean(packageName);
        this.appName = clean(appName);
    }

    private static String clean(String value) {
        // The regex removes every caret and at sign, so "a@b^c" becomes "abc".
        return value == null ? "" : value.replaceAll("\\^|@", "");
    }

    @NonNull
    public static List<String> toQueryString(@NonNull Context context, @Nullable List<AceAppInfo> appList) {
        List<String> queryList = new ArrayList<>();
        // A null list gives an empty list, as does an empty one.
        if (appList == null) {
            return queryList;
        }
        StringBuilder query = new StringBuilder();
        for (AceAppInfo app : appList) {
            // The length is checked before the next entry goes in, so a chunk can overrun: 510
            // characters plus '^' and a 30-character entry give 541, and only the following entry
            // starts a new chunk.
            if (query.length() > 512) {
                queryList.add(query.toString());
                query = new StringBuilder();
            }
            // The separator goes between entries only, so no chunk starts with '^'.
            if (query.length() > 0) {
                query.append('^');
            }
            query.append(app.packageName).append('@').append(app.appName);
        }
        // Keeps the last, partly filled chunk.
        if (query.length() > 0) {
            queryList.add(query.toString());
        }
        return queryList;
    }
}
