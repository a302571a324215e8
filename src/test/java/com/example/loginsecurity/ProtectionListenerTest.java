/*
 * Checks that chat, an unknown command, block breaking and placing, interaction and item drops are
 * held back for a player who has just joined, and let through once that player registers.
 * assertHeldBack runs the same set of checks for either expectation.
 */
package com.example.loginsecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Protection until authenticated (job 7). */
class ProtectionListenerTest extends HostTest {

    @Test
    void anUnauthenticatedPlayerIsHeldBackUntilLoggedIn() {
        final Player alice = server.join("Alice", "127.0.0.1");
        assertHeldBack(alice, true);
        // The upper-case /LOGIN still passes the listener and reaches the login command.
        assertContains(type(alice, "/LOGIN secret1"), "You are not registered");
        assertContains(type(alice, "/register secret1 secret1"), "You are registered");
        assertHeldBack(alice, false);
    }

    private void assertHeldBack(final Player player, final boolean held) {
        final String chat = type(player, "hello");
        assertEquals(held, chat.contains("Log in first."), chat);
        assertEquals(!held, chat.contains("<Alice> hello"), chat);
        // /spawn is no command of this host, so once the player is let through it prints Unknown
        // command instead of the prompt.
        final String command = type(player, "/spawn");
        assertEquals(held, command.contains("Log in first."), command);
        assertEquals(!held, command.contains("Unknown command: spawn"), command);
        final List<PlayerEvent> events = List.of(new BlockBreakEvent(player), new BlockPlaceEvent(player),
                new PlayerInteractEvent(player), new PlayerDropItemEvent(player));
        for (final PlayerEvent event : events) {
            // callEvent returns the event, whose cancelled flag shows what the listener did.
            assertEquals(held, server.getPluginManager().callEvent(event).isCancelled(), event.getClass().getName());
        }
    }
}
