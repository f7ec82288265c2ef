// Stand-in for Xiaomi MiPush: a pass-through (passThrough 1) or notification (0) message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Keeps only these five fields, while the SDK's message also carries alias, topic, extras and
 * more.
 */
public class MiPushMessage implements Serializable {
    private final String messageId;
    private final int passThrough;
    private final String title;
    private final String description;
    private final String content;

    MiPushMessage(String messageId, int passThrough, String title, String description, String content) {
        this.messageId = messageId;
        this.passThrough = passThrough;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},passThrough={" + passThrough + "},title={" + title
                + "},description={" + description + "},content={" + content + "}";
    }
}
