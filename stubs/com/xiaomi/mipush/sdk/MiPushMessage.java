/*
 * Only title, description and content are kept in this stub, while the SDK's message also carries
 * fields such as the message id and its extras.
 */
package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push SDK's message (not served): a notification's title, description
 * and content.
 */
public class MiPushMessage {
    private String title;
    private String description;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", content=" + content + "}";
    }
}
