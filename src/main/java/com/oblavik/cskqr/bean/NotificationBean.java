/*
 * Holds one notification row that cannot change once built: the constructor sets all three fields,
 * and only getters follow, in the column order NotificationDao reads.
 */
package com.oblavik.cskqr.bean;

/**
 * A received notification message, as listed by NotificationActivity.
 */
public class NotificationBean {

    private String title;
    private String descript;
    private String icon;

    public NotificationBean(String title, String descript, String icon) {
        this.title = title;
        this.descript = descript;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescript() {
        return descript;
    }

    public String getIcon() {
        return icon;
    }
}
