package org;

import java.util.UUID;

/**
 * A teleport request: TPA moves the sender to the target, TPAHERE moves the target to the sender.
 */
public class TpaRequest {

    public enum Type { TPA, TPAHERE }

    private final UUID sender;
    private final UUID target;
    private final Type type;

    public TpaRequest(UUID sender, UUID target, Type type) {
        this.sender = sender;
        this.target = target;
        this.type = type;
    }

    public UUID getSender() {
        return sender;
    }

    public Type getType() {
        return type;
    }
}
