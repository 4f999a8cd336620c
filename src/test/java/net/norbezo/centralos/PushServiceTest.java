/*
 * Robolectric test of the push path: the activity's URL check and registration, then PushService
 * showing only matching messages and nothing after a token change.
 */
package net.norbezo.centralos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    @Test
    public void showsRegisteredMessagesUntilTokenChanges() {
        // The intent URL lies outside HOME, so the WebView loads HOME; open also registers device
        // d1 in organization o1.
        assertEquals(MainActivity.HOME, open(new Intent(null, Uri.parse("https://x/"))));
        var service = Robolectric.setupService(PushService.class);
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Device d2 does not match the registered d1, so only the tag b message should appear.
        service.onMessageReceived(message("d2", "a"));
        service.onMessageReceived(message("d1", "b"));
        var manager = shadowOf(service.getSystemService(NotificationManager.class));
        // Finds the notification by its tag's hash code.
        var shown = manager.getNotification("b".hashCode());
        assertEquals("hi", shadowOf(shown).getContentText());
        assertEquals(MainActivity.HOME + "b", open(shadowOf(shown.contentIntent).getSavedIntent()));
        // After a new token, message c for d1 adds nothing, so b stays the only notification.
        service.onNewToken("new");
        service.onMessageReceived(message("d1", "c"));
        assertEquals(1, manager.size());
    }

    private static String open(Intent intent) {
        var main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.register("d1", "o1");
        return shadowOf((WebView) shadowOf(main).getContentView()).getLastLoadedUrl();
    }

    private static RemoteMessage message(String device, String tag) {
        return new RemoteMessage(Map.of("deviceId", device, "organizationId", "o1",
                "url", MainActivity.HOME + tag, "tag", tag, "body", "hi"));
    }
}
