package org;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the pending teleport requests, one per receiving player; a new request replaces the old.
 */
public class TeleportManager {

    private final Map<UUID, TpaRequest> requests = new HashMap<>();

    public void addRequest(UUID target, TpaRequest request) {
        requests.put(target, request);
    }

    public TpaRequest getRequest(UUID target) {
        return requests.get(target);
    }

    public void removeRequest(UUID target) {
        requests.remove(target);
    }
}
