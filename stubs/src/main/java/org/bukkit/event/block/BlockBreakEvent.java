// Stand-in of the server API's BlockBreakEvent; only the player who acts is kept.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/**
 * Extends PlayerEvent only here; Bukkit's is a BlockEvent.
 */
public class BlockBreakEvent extends PlayerEvent implements Cancellable {

    public BlockBreakEvent(final Player player) {
        super(player);
    }
}
