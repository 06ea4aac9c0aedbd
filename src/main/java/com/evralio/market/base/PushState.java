package com.evralio.market.base;

import com.evralio.market.statistic.PushEvent;

/**
 * 列表页面的缓存键（title为缓存文件，packageName为数据键，iconUrl为时间键）、统计事件和排名显示
 */
public class PushState {
    private String title;
    private String packageName;
    private String iconUrl;
    private String description;
    private PushEvent downloadEvent;
    private PushEvent installEvent;
    private PushEvent updateEvent;
    private PushEvent openEvent;
    private boolean selected;
    private int position;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public PushEvent getDownloadEvent() {
        return downloadEvent;
    }

    public void setDownloadEvent(PushEvent downloadEvent) {
        this.downloadEvent = downloadEvent;
    }

    public PushEvent getInstallEvent() {
        return installEvent;
    }

    public void setInstallEvent(PushEvent installEvent) {
        this.installEvent = installEvent;
    }

    public PushEvent getUpdateEvent() {
        return updateEvent;
    }

    public void setUpdateEvent(PushEvent updateEvent) {
        this.updateEvent = updateEvent;
    }

    public PushEvent getOpenEvent() {
        return openEvent;
    }

    public void setOpenEvent(PushEvent openEvent) {
        this.openEvent = openEvent;
    }

    /**
     * 是否显示排名
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 排名的起始偏移
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
