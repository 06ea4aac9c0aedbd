/*
 * Topic detail whose chapters are ChapterBean objects; the getters return fields as stored, so
 * chapter may be null and template has no range check.
 */
package com.evralio.market.mode;

import java.util.List;

/**
 * 专题详情：标题、横幅图、模板（1为章节列表）和章节
 */
public class TemplateTopic {
    private String title;
    private String banner_img_url;
    private int template;
    private List<ChapterBean> chapter;

    public String getTitle() {
        return title;
    }

    public String getBanner_img_url() {
        return banner_img_url;
    }

    public int getTemplate() {
        return template;
    }

    public List<ChapterBean> getChapter() {
        return chapter;
    }
}
