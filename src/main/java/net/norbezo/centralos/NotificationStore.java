/*
 * Supplies the private "push" preferences holding registration state, a shared lock for writes,
 * and clear to erase every key.
 */
package net.norbezo.centralos;

import android.content.Context;
import android.content.SharedPreferences;

final class NotificationStore {
    static final Object LOCK = new Object();

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
