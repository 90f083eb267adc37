// Stand-in for com.google.android.gms.appinvite.AppInviteInvitation (Google App Invites, not
// served here). There is no invitation service: IntentBuilder.build() gives a plain share intent
// (ACTION_SEND, text/plain) whose text is the message and the link, and no invitation ids come back.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * Unlike the real builder, which uses it in the invitation, this stub keeps the setCustomImage URI
 * but build() never reads it, so the shared text holds only the message and deep link, joined by a
 * newline when both are set.
 */
public final class AppInviteInvitation {

    private AppInviteInvitation() {
    }

    public static String[] getInvitationIds(int resultCode, Intent result) {
        return new String[0];
    }

    public static final class IntentBuilder {

        private final CharSequence title;
        private CharSequence message;
        private Uri deepLink;
        private Uri customImage;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public IntentBuilder setCustomImage(Uri customImage) {
            this.customImage = customImage;
            return this;
        }

        public Intent build() {
            StringBuilder text = new StringBuilder();
            if (message != null) {
                text.append(message);
            }
            if (deepLink != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(deepLink);
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (title != null) {
                share.putExtra(Intent.EXTRA_SUBJECT, title.toString());
                share.putExtra(Intent.EXTRA_TITLE, title.toString());
            }
            return share;
        }
    }
}
