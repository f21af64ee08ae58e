/*
 * Gathers a notification's icon, flags, title, text, priority and tap intent in fields that
 * callers set directly, then turns them into a platform Notification through Notification.Builder.
 * Long text can go through limit before it is stored.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Collects a notification's parts in public fields; build() makes the notification on the channel.
 */
public final class NotificationBuilder {
    /**
     * 5 * 1024 = 5120 characters, so a 6000-character text is cut to its first 5120.
     */
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    /** Holds the small icon and the flags. */
    public final Notification notification = new Notification();
    public CharSequence title;
    public CharSequence text;
    public int priority;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Cuts text longer than the maximum length.
     */
    public static CharSequence limit(CharSequence text) {
        // Null and short text come back as the same object.
        return text != null && text.length() > MAX_TEXT_LENGTH ? text.subSequence(0, MAX_TEXT_LENGTH) : text;
    }

    public Notification build() {
        // This Context-only Builder constructor is the form without a channel that is deprecated
        // from API 26; the channel is added below only where it exists.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(notification.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(priority)
                .setContentIntent(contentIntent);
        // Channels and setChannelId exist from API 26 (O); earlier systems ignore the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        Notification built = builder.build();
        // OR keeps the flags Builder set and adds the caller's, such as FLAG_AUTO_CANCEL; no other
        // field of notification is copied.
        built.flags |= notification.flags;
        return built;
    }
}
