/*
 * Accepts a push message's data only when enabled is true, both ids match, and url, tag and body
 * keys exist.
 */
package net.norbezo.centralos;

import java.util.Map;
import java.util.Set;

final class NotificationPolicy {
    static boolean valid(Map<String, String> data, String device, String org, boolean enabled) {
        return enabled && device.equals(data.get("deviceId"))
                && org.equals(data.get("organizationId"))
                && data.keySet().containsAll(Set.of("url", "tag", "body"));
    }
}
