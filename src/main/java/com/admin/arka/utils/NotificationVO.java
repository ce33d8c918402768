/*
 * A plain holder for a push message's fields, with one getter and one setter each and no
 * validation or defaults. MyFirebaseMessagingService fills every field straight from the data map,
 * so each may be null.
 */
package com.admin.arka.utils;

/**
 * A push message's payload, as the push service fills it for NotificationUtils.
 */
public class NotificationVO {

    private String title;
    private String message;
    private String iconUrl;
    /**
     * The tests use "url", where actionDestination is a web address, and "activity", where it
     * names an activity.
     */
    private String action;
    private String actionDestination;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionDestination() {
        return actionDestination;
    }

    public void setActionDestination(String actionDestination) {
        this.actionDestination = actionDestination;
    }
}
