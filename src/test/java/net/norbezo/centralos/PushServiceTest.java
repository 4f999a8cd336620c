package net.norbezo.centralos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    @Test
    public void showsRegisteredMessagesUntilTokenChanges() {
        var app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup().get().register("d1", "o1");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        var service = Robolectric.setupService(PushService.class);
        service.onMessageReceived(message("d2", "a"));
        service.onMessageReceived(message("d1", "b"));
        var manager = shadowOf(app.getSystemService(NotificationManager.class));
        var shown = manager.getNotification("b".hashCode());
        assertEquals("hi", shadowOf(shown).getContentText());
        var tap = shadowOf(shown.contentIntent).getSavedIntent();
        var web = shadowOf(Robolectric.buildActivity(MainActivity.class, tap).setup().get());
        assertEquals("https://x/", shadowOf((WebView) web.getContentView()).getLastLoadedUrl());
        service.onNewToken("new");
        service.onMessageReceived(message("d1", "c"));
        assertEquals(1, manager.size());
    }

    private static RemoteMessage message(String device, String tag) {
        return new RemoteMessage(Map.of("deviceId", device, "organizationId", "o1",
                "url", "https://x/", "tag", tag, "body", "hi"));
    }
}
