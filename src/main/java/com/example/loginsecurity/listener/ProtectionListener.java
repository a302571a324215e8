/*
 * Cancels chat, commands other than /login and /register, block breaking and placing, interaction
 * and item drops for any player whom the AuthenticationManager does not report as authenticated.
 * Each handler hands its event to hold, which asks the manager and cancels on a no. The chat and
 * command handlers then send the authentication-required message through MessageSupport, while the
 * other handlers cancel silently.
 */
package com.example.loginsecurity.listener;

import com.example.loginsecurity.auth.AuthenticationManager;
import com.example.loginsecurity.command.MessageSupport;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Bloque les actions des joueurs tant qu'ils ne sont pas authentifiés. */
public final class ProtectionListener implements Listener {

    /**
     * Matched against the lower-cased first word of the typed line, so "/LOGIN secret1" passes.
     * Any other spelling, such as an alias of these commands, is held back like any other command.
     */
    private static final Set<String> ALLOWED_COMMANDS = Set.of("/login", "/register");

    private final JavaPlugin plugin;
    private final AuthenticationManager authenticationManager;

    public ProtectionListener(final JavaPlugin plugin, final AuthenticationManager authenticationManager) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.authenticationManager = Objects.requireNonNull(authenticationManager, "authenticationManager");
    }

    /** LOWEST runs first, so later handlers already see the event cancelled. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(final AsyncPlayerChatEvent event) {
        if (hold(event.getPlayer(), event)) {
            MessageSupport.send(event.getPlayer(), plugin, "authentication-required");
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(final PlayerCommandPreprocessEvent event) {
        // Splitting at the first space keeps only the label, so "/Register a a" gives "/register".
        final String command = event.getMessage().split(" ", 2)[0].toLowerCase(Locale.ROOT);
        // The allow check runs first, so hold is never called for /login or /register, and those
        // events stay uncancelled and get no message.
        if (!ALLOWED_COMMANDS.contains(command) && hold(event.getPlayer(), event)) {
            MessageSupport.send(event.getPlayer(), plugin, "authentication-required");
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreak(final BlockBreakEvent event) {
        // Cancelled with no message sent, unlike chat and commands.
        hold(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockPlace(final BlockPlaceEvent event) {
        hold(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(final PlayerInteractEvent event) {
        hold(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrop(final PlayerDropItemEvent event) {
        hold(event.getPlayer(), event);
    }

    /** Cancels the event when the player is not authenticated, and tells whether it did. */
    private boolean hold(final Player player, final Cancellable event) {
        // An authenticated player leaves the event as it was, so hold never clears a cancellation
        // made by another handler.
        if (authenticationManager.isAuthenticated(player)) {
            return false;
        }
        event.setCancelled(true);
        return true;
    }
}
