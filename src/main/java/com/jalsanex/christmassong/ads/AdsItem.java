/*
 * Data holder for the app-list answer: a list of entries, each with public name, link and icon
 * strings that a JSON mapper can set.
 */
package com.jalsanex.christmassong.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's app-list answer, as Gson fills it.
 */
public class AdsItem {

    public List<Content> content = new ArrayList<>();

    public static class Content {
        public String app_name;
        public String app_link;
        public String app_icon;
    }
}
