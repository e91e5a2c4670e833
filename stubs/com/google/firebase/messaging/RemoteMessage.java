package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage (outside code). Its bundle names each field after its
 * getter ("from", "messageId", "sentTime", ...); "data" and "notification" are bundles of their
 * own.
 */
public final class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public final String getFrom() {
        return mBundle.getString("from");
    }

    public final String getTo() {
        return mBundle.getString("to");
    }

    public final String getCollapseKey() {
        return mBundle.getString("collapseKey");
    }

    /**
     * These keys differ from Firebase's, which reads prefixed keys such as "google.message_id".
     */
    public final String getMessageId() {
        return mBundle.getString("messageId");
    }

    public final String getMessageType() {
        return mBundle.getString("messageType");
    }

    public final long getSentTime() {
        return mBundle.getLong("sentTime");
    }

    public final int getTtl() {
        return mBundle.getInt("ttl");
    }

    /**
     * A nested "data" bundle is read; Firebase instead takes the message's own non-reserved
     * extras.
     */
    public final Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        Bundle bundle = mBundle.getBundle("data");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }

    public final Notification getNotification() {
        Bundle bundle = mBundle.getBundle("notification");
        return bundle == null ? null : new Notification(bundle);
    }

    public static class Notification {
        private final Bundle mBundle;

        Notification(Bundle bundle) {
            mBundle = bundle;
        }

        public String getTitle() {
            return mBundle.getString("title");
        }

        public String getTitleLocalizationKey() {
            return mBundle.getString("titleLocalizationKey");
        }

        public String[] getTitleLocalizationArgs() {
            return mBundle.getStringArray("titleLocalizationArgs");
        }

        public String getBody() {
            return mBundle.getString("body");
        }

        public String getBodyLocalizationKey() {
            return mBundle.getString("bodyLocalizationKey");
        }

        public String[] getBodyLocalizationArgs() {
            return mBundle.getStringArray("bodyLocalizationArgs");
        }

        public String getIcon() {
            return mBundle.getString("icon");
        }

        public String getColor() {
            return mBundle.getString("color");
        }

        public String getSound() {
            return mBundle.getString("sound");
        }

        public String getTag() {
            return mBundle.getString("tag");
        }

        public String getClickAction() {
            return mBundle.getString("clickAction");
        }

        public Uri getLink() {
            String link = mBundle.getString("link");
            return link == null ? null : Uri.parse(link);
        }
    }
}
