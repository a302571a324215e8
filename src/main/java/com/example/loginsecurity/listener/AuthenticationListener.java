/*
 * Hides and blinds players who are not authenticated and restores them once they are. A timer
 * every 10 ticks, a pass on each join and a pass one tick after each quit ask
 * AuthenticationManager for every online player's state, then either apply short blindness and
 * slowness or clear them, and show or hide that player from every other online player.
 * affectedPlayers limits clearing to players this class has marked. close cancels the timer and
 * reverses effects and hiding for everyone online.
 */
package com.example.loginsecurity.listener;

import com.example.loginsecurity.auth.AuthenticationManager;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/** Applique et retire les bloqueurs d'état selon l'authentification des joueurs. */
public final class AuthenticationListener implements Listener {

    /**
     * 40 ticks outlasts the 10-tick refresh period, so effects are renewed before they run out.
     */
    private static final int EFFECT_DURATION = 40;
    /**
     * Amplifier 1 gives level II of each effect.
     */
    private static final int EFFECT_AMPLIFIER = 1;

    private final JavaPlugin plugin;
    private final AuthenticationManager authenticationManager;
    private final BukkitTask stateTask;
    /** Players who carry this listener's effects, so that effects from elsewhere are left alone. */
    private final Set<UUID> affectedPlayers = new HashSet<>();

    public AuthenticationListener(final JavaPlugin plugin, final AuthenticationManager authenticationManager) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.authenticationManager = Objects.requireNonNull(authenticationManager, "authenticationManager");
        // First pass after 1 tick, then every 10 ticks; the task is kept so close can cancel it.
        this.stateTask = Bukkit.getScheduler().runTaskTimer(plugin, this::refreshAll, 1L, 10L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(final PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        // The manager learns of the join before refreshAll, so the new player is judged at once
        // rather than on the next timer pass.
        authenticationManager.handleJoin(player);
        refreshAll();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(final PlayerQuitEvent event) {
        final Player player = event.getPlayer();
        // Cleared while the UUID is still in affectedPlayers, which also drops the departing
        // player from the set.
        clearEffects(player);
        authenticationManager.handleQuit(player.getUniqueId());
        // Deferred one tick so the pass runs once the leaving player is no longer among the online
        // players.
        Bukkit.getScheduler().runTask(plugin, this::refreshAll);
    }

    /** Annule la surveillance et remet les joueurs dans un état neutre. */
    public void close() {
        stateTask.cancel();
        // Shows every player to every other viewer, undoing hides made under this plugin.
        for (final Player player : Bukkit.getOnlinePlayers()) {
            clearEffects(player);
            for (final Player viewer : Bukkit.getOnlinePlayers()) {
                if (!viewer.equals(player)) {
                    viewer.showPlayer(plugin, player);
                }
            }
        }
    }

    /**
     * Each pass visits every ordered pair of players; with 3 online that is 6 show or hide calls.
     */
    private void refreshAll() {
        for (final Player player : Bukkit.getOnlinePlayers()) {
            final boolean authenticated = authenticationManager.isAuthenticated(player);
            if (authenticated) {
                clearEffects(player);
            } else {
                applyEffects(player);
            }
            updateVisibility(player, authenticated);
        }
    }

    private void updateVisibility(final Player subject, final boolean authenticated) {
        for (final Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(subject)) {
                continue;
            }
            if (authenticated) {
                viewer.showPlayer(plugin, subject);
            } else {
                viewer.hidePlayer(plugin, subject);
            }
        }
    }

    private void applyEffects(final Player player) {
        affectedPlayers.add(player.getUniqueId());
        // Ambient, particles and icon are all false, so the effects show no particles or HUD icon.
        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, EFFECT_DURATION, EFFECT_AMPLIFIER, false, false, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, EFFECT_DURATION, EFFECT_AMPLIFIER, false, false, false));
    }

    private void clearEffects(final Player player) {
        // remove returns true only for players marked by applyEffects, so a player never marked
        // keeps blindness or slowness from other sources.
        if (affectedPlayers.remove(player.getUniqueId())) {
            player.removePotionEffect(PotionEffectType.BLINDNESS);
            player.removePotionEffect(PotionEffectType.SLOWNESS);
        }
    }
}
