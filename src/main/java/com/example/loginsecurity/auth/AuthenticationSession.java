/*
 * Holds one player's authentication state. Identity, join time and address are fixed at creation;
 * the account, the authenticated flag, a resume deadline and the pending kick timer are what
 * AuthenticationManager sets.
 */
package com.example.loginsecurity.auth;

import com.example.loginsecurity.data.PlayerAccount;

import java.net.InetAddress;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.scheduler.BukkitTask;

/**
 * Authentication state for a player.
 */
public final class AuthenticationSession {

    private final UUID playerUuid;
    private final Instant joinTime;
    private final String ipAddress;
    /**
     * Null until a quit with session persistence sets the deadline before which a rejoin may
     * resume this session.
     */
    private Instant sessionExpiration;
    /**
     * Null when the player had no account at creation. The field is final, so a registration needs
     * a new session.
     */
    private final PlayerAccount account;
    private boolean authenticated;
    /**
     * The scheduled kick for an unauthenticated player, or null when none is pending.
     */
    private BukkitTask timeoutTask;

    public AuthenticationSession(final UUID playerUuid,
                                 final Instant joinTime,
                                 final String ipAddress,
                                 final Instant sessionExpiration,
                                 final PlayerAccount account,
                                 final boolean authenticated) {
        this.playerUuid = Objects.requireNonNull(playerUuid, "playerUuid");
        this.joinTime = Objects.requireNonNull(joinTime, "joinTime");
        this.ipAddress = ipAddress;
        this.sessionExpiration = sessionExpiration;
        this.account = account;
        this.authenticated = authenticated;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    /**
     * Returns the same value as getPlayerUuid.
     */
    public UUID getUuid() {
        return playerUuid;
    }

    public Instant getJoinTime() {
        return joinTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Returns the same value as getIpAddress.
     */
    public String getIp() {
        return ipAddress;
    }

    public Instant getSessionExpiration() {
        return sessionExpiration;
    }

    public PlayerAccount getAccount() {
        return account;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public BukkitTask getTimeoutTask() {
        return timeoutTask;
    }

    /**
     * The mutators are package-private, so only code in the auth package changes this state.
     */
    void setAuthenticated(final boolean authenticated) {
        this.authenticated = authenticated;
    }

    void setSessionExpiration(final Instant sessionExpiration) {
        this.sessionExpiration = sessionExpiration;
    }

    void setTimeoutTask(final BukkitTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    /**
     * Gives the textual address, or null when the address is null.
     */
    public static String addressOf(final InetAddress address) {
        return address == null ? null : address.getHostAddress();
    }
}
