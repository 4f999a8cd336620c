/*
 * Shows Firebase Cloud Messaging pushes as Android notifications that open MainActivity. Both
 * callbacks hold NotificationStore.LOCK while they use NotificationStore's preferences, so a token
 * change and message handling never interleave. A message is shown only when
 * NotificationPolicy.valid accepts its data against the stored device, organization and enabled
 * flag, and the system lets the app post notifications. Messages with the same tag share one
 * notification id.
 */
package net.norbezo.centralos;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class PushService extends FirebaseMessagingService {
    /**
     * Channel id used both to create the channel and to build each notification, so the two must
     * match.
     */
    static final String CHANNEL = "centralos_updates";

    /**
     * Called before every notification so the channel exists on the first post; creating an
     * existing channel again keeps settings the user has changed.
     */
    static void channel(Context context) {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL,
                "CentralOS updates",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription("Assigned work and office messages");
        channel.setShowBadge(true);
        context.getSystemService(NotificationManager.class)
                .createNotificationChannel(channel);
    }

    @Override
    public void onNewToken(String token) {
        synchronized (NotificationStore.LOCK) {
            SharedPreferences prefs = NotificationStore.prefs(this);
            // A token that differs from the one stored under "token" clears the saved notification
            // state.
            if (!token.equals(prefs.getString("token", ""))) {
                NotificationStore.clear(this);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        synchronized (NotificationStore.LOCK) {
            SharedPreferences prefs = NotificationStore.prefs(this);
            Map<String, String> data = message.getData();
            // Drops the message silently when the policy rejects it for the stored device,
            // organization and enabled flag.
            if (!NotificationPolicy.valid(data, prefs.getString("device", ""),
                    prefs.getString("org", ""), prefs.getBoolean("enabled", false))) {
                return;
            }
            // From Android 13 posting requires the runtime POST_NOTIFICATIONS permission; without
            // it the message is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) return;

            channel(this);
            NotificationManager manager =
                    getSystemService(NotificationManager.class);
            // Also drops the message when the user has turned off this app's notifications.
            if (!manager.areNotificationsEnabled()) return;

            // NEW_TASK is needed because a service starts the activity, and CLEAR_TOP reuses an
            // open MainActivity; the url becomes the intent data.
            Intent open = new Intent(this, MainActivity.class)
                    .setData(Uri.parse(data.get("url")))
                    .putExtra("pushDevice", data.get("deviceId"))
                    .putExtra("pushOrg", data.get("organizationId"))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tag's hash is both request code and notification id, so two messages tagged "x"
            // share one id: the second replaces the first, and FLAG_UPDATE_CURRENT swaps in its
            // url and extras.
            int id = data.get("tag").hashCode();
            PendingIntent intent = PendingIntent.getActivity(
                    this,
                    id,
                    open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            Notification notification = new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle("CentralOS")
                    .setContentText(data.get("body"))
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setNumber(1)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .build();
            manager.notify(id, notification);
        }
    }
}
