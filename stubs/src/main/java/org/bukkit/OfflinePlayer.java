// Stand-in of the server API's offline player: its UUID follows from the name, as on an offline-mode server.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {

    private final String name;
    private final UUID uniqueId;
    private final boolean playedBefore;

    public OfflinePlayer(final String name, final boolean playedBefore) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.playedBefore = playedBefore;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }
}
