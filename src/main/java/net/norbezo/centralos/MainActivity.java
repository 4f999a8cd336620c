/*
 * Shows the web app in a JavaScript-enabled WebView, loading a launch intent's URL only when it
 * starts with HOME and HOME otherwise, and on Android 13 or later requests notification
 * permission. Page script calls register through the name CentralOS to store ids and set enabled.
 */
package net.norbezo.centralos;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public final class MainActivity extends Activity {
    static final String HOME = "https://centralos.norbezo.net/";

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.addJavascriptInterface(this, "CentralOS");
        setContentView(web);
        String url = getIntent().getDataString();
        web.loadUrl(url != null && url.startsWith(HOME) ? url : HOME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    @JavascriptInterface
    public void register(String device, String org) {
        // Writes under the store's shared lock.
        synchronized (NotificationStore.LOCK) {
            NotificationStore.prefs(this).edit().putString("device", device)
                    .putString("org", org).putBoolean("enabled", true).apply();
        }
    }
}
