/*
 * One chapter of a TemplateTopic, exposed through getters only; nothing fills defaults, so title,
 * image, words or the app list may be null.
 */
package com.evralio.market.mode;

import java.util.List;

/**
 * 专题的一个章节：标题、图片、小编的话和应用
 */
public class ChapterBean {
    private String title;
    private String img_url;
    private String words;
    private List<App> softInfo;

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getWords() {
        return words;
    }

    public List<App> getSoftInfo() {
        return softInfo;
    }
}
