/*
 * Tracks each player's login state in memory and ties it to stored accounts and the scheduler. A
 * join creates a session: either it resumes as authenticated, or it starts unauthenticated with a
 * prompt and a kick timer. Register and login then mark the session authenticated and cancel that
 * timer, while quit, unregister and close drop the entry. The session map is the shared state
 * every method reads, and a player counts as authenticated only through their entry there. Timeout
 * and session persistence are fixed at construction and can later be replaced by reload.
 */
package com.example.loginsecurity.auth;

import com.example.loginsecurity.LoginSecurity;
import com.example.loginsecurity.data.AccountRepository;
import com.example.loginsecurity.data.PlayerAccount;
import com.example.loginsecurity.security.PasswordHasher;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Coordinates player authentication state, persistence and timeout handling.
 */
public final class AuthenticationManager implements AutoCloseable {

    private final JavaPlugin plugin;
    private final AccountRepository accountRepository;
    private final PasswordHasher passwordHasher;
    /**
     * Keyed by player UUID. An entry exists from join until quit, unregister or close, and a
     * player without an entry counts as not authenticated. Unregister gives a player still online
     * a new entry, as on join. With session persistence, an
     * authenticated session outlives the quit until its sessionExpiration.
     */
    private final Map<UUID, AuthenticationSession> sessions = new ConcurrentHashMap<>();
    /**
     * Used both as the delay before an unauthenticated player is kicked and as how long a session
     * kept at quit stays resumable; reload replaces it.
     */
    private Duration timeout;
    private boolean sessionPersistence;

    public AuthenticationManager(final JavaPlugin plugin,
                                 final AccountRepository accountRepository,
                                 final PasswordHasher passwordHasher,
                                 final Duration timeout,
                                 final boolean sessionPersistence) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.accountRepository = Objects.requireNonNull(accountRepository, "accountRepository");
        this.passwordHasher = Objects.requireNonNull(passwordHasher, "passwordHasher");
        this.timeout = Objects.requireNonNull(timeout, "timeout");
        this.sessionPersistence = sessionPersistence;
    }

    public void handleJoin(final Player player) {
        final UUID uuid = player.getUniqueId();
        // The address is stored in the session as getHostAddress text so that a later join can
        // compare it when deciding whether to resume.
        final String ip = player.getAddress().getAddress().getHostAddress();
        final Optional<PlayerAccount> account = accountRepository.findByUuid(uuid);
        // A session kept at quit resumes only from the same address, before it expires, and while
        // the account still exists.
        final AuthenticationSession previous = sessions.get(uuid);
        final boolean resumed = sessionPersistence
                && account.isPresent()
                && previous != null
                && previous.getSessionExpiration() != null
                && Instant.now().isBefore(previous.getSessionExpiration())
                && ip.equals(previous.getIpAddress());
        // A fresh session is built even on resume. It carries the join-time account lookup, which
        // login later checks against, has no expiration, and counts as authenticated only when
        // resumed.
        final AuthenticationSession session = new AuthenticationSession(
                uuid,
                Instant.now(),
                ip,
                null,
                account.orElse(null),
                resumed
        );
        // The entry must be in the map before scheduleTimeout runs, because that method attaches
        // the task to whatever session it finds there.
        sessions.put(uuid, session);
        // A resumed player gets no prompt and no kick timer.
        if (resumed) {
            return;
        }

        if (account.isEmpty()) {
            player.sendMessage(MiniMessage.miniMessage().deserialize("<yellow>Please register using /register <password> <password>"));
        } else {
            player.sendMessage(MiniMessage.miniMessage().deserialize("<yellow>Please log in using /login <password>"));
        }

        scheduleTimeout(player);
    }

    public void handleQuit(final UUID uuid) {
        // Removed first, so an unauthenticated player leaves no entry behind.
        final AuthenticationSession session = sessions.remove(uuid);
        if (session != null && session.getTimeoutTask() != null) {
            session.getTimeoutTask().cancel();
        }
        // Only authenticated sessions survive the quit, and the kept entry stays authenticated
        // while the player is offline. Example: with a 60-second timeout, a player who quits at
        // time T resumes on a rejoin from the same address before T plus 60 seconds.
        if (sessionPersistence && session != null && session.isAuthenticated()) {
            session.setSessionExpiration(Instant.now().plus(timeout));
            sessions.put(uuid, session);
        }
    }

    public boolean isAuthenticated(final Player player) {
        final AuthenticationSession session = sessions.get(player.getUniqueId());
        return session != null && session.isAuthenticated();
    }

    public Optional<AuthenticationSession> getSession(final UUID uuid) {
        return Optional.ofNullable(sessions.get(uuid));
    }

    /**
     * Returns false if the two passwords differ or if the repository already has an account for
     * the player. On success the account is stored and the player is authenticated at once.
     */
    public boolean register(final Player player, final String password, final String passwordRepeat) {
        if (!password.equals(passwordRepeat)) {
            return false;
        }
        final UUID uuid = player.getUniqueId();
        if (accountRepository.findByUuid(uuid).isPresent()) {
            return false;
        }
        final String hash = passwordHasher.hash(password);
        final PlayerAccount account = new PlayerAccount(uuid, hash, Instant.now(), player.getAddress().getAddress().getHostAddress(), Instant.now());
        accountRepository.insert(account);
        // The session's account field is final, so the entry is replaced by an authenticated copy
        // that holds the new account and keeps the join time and address. A player without an
        // entry still gets the account stored but stays unauthenticated.
        final AuthenticationSession session = sessions.get(uuid);
        if (session != null) {
            final AuthenticationSession newSession = new AuthenticationSession(uuid, session.getJoinTime(), session.getIpAddress(), null, account, true);
            sessions.put(uuid, newSession);
            // The old kick task is cancelled after the swap; the new session holds no task.
            if (session.getTimeoutTask() != null) {
                session.getTimeoutTask().cancel();
            }
        }
        return true;
    }

    /**
     * Checks the password against the account held in the session, not a fresh repository lookup.
     * It fails if there is no entry, if the entry has no account, or if the password is wrong; a
     * failure leaves the session and its timer untouched.
     */
    public boolean login(final Player player, final String password) {
        final UUID uuid = player.getUniqueId();
        final AuthenticationSession session = sessions.get(uuid);
        if (session == null || session.getAccount() == null) {
            return false;
        }
        if (!passwordHasher.verify(password, session.getAccount().getHashedPassword())) {
            return false;
        }
        session.setAuthenticated(true);
        if (session.getTimeoutTask() != null) {
            session.getTimeoutTask().cancel();
            // Cleared so the session no longer refers to a cancelled task.
            session.setTimeoutTask(null);
        }
        accountRepository.updateLoginMetadata(uuid, player.getAddress().getAddress().getHostAddress(), Instant.now());
        return true;
    }

    /**
     * Reads the account from the repository rather than from the session and requires the old
     * password to verify. Whether the player is logged in is not checked here.
     */
    public boolean changePassword(final Player player, final String oldPassword, final String newPassword) {
        final UUID uuid = player.getUniqueId();
        final Optional<PlayerAccount> accountOpt = accountRepository.findByUuid(uuid);
        if (accountOpt.isEmpty()) {
            return false;
        }
        final PlayerAccount account = accountOpt.get();
        if (!passwordHasher.verify(oldPassword, account.getHashedPassword())) {
            return false;
        }
        final String newHash = passwordHasher.hash(newPassword);
        accountRepository.updatePassword(uuid, newHash);
        return true;
    }

    /**
     * Returns false when no stored account exists, and then nothing else changes.
     */
    public boolean unregister(final UUID uuid) {
        if (accountRepository.findByUuid(uuid).isEmpty()) {
            return false;
        }
        accountRepository.delete(uuid);
        // Removing the entry also drops any session kept from an earlier quit.
        final AuthenticationSession session = sessions.remove(uuid);
        if (session != null && session.getTimeoutTask() != null) {
            session.getTimeoutTask().cancel();
        }
        // A player still online starts over as on join: prompted to register, with a new timeout.
        final Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            handleJoin(player);
        }
        return true;
    }

    public void reloadConfiguration() {
        reload();
    }

    /** Takes the timeout and the session persistence that the plug-in has just loaded. */
    public void reload() {
        // When the plug-in is not a LoginSecurity, both settings keep their current values. Timers
        // already scheduled and expirations already set keep the durations they were given.
        if (plugin instanceof LoginSecurity loginSecurity) {
            timeout = Duration.ofSeconds(loginSecurity.getTimeoutSeconds());
            sessionPersistence = loginSecurity.isSessionPersistenceEnabled();
        }
    }

    @Override
    public void close() {
        // Every pending kick timer is cancelled before the map is emptied, including entries kept
        // for offline players, so no session survives a close.
        for (final AuthenticationSession session : sessions.values()) {
            if (session.getTimeoutTask() != null) {
                session.getTimeoutTask().cancel();
            }
        }
        sessions.clear();
    }

    private void scheduleTimeout(final Player player) {
        // The delay is in server ticks at 20 per second, taken from whole seconds: a 60-second
        // timeout gives 1200 ticks, and a 1.5-second one truncates to 1 second, or 20 ticks. The
        // task re-checks authentication when it fires, so a player who is authenticated by then is
        // not kicked, even if the task was never cancelled.
        final BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isAuthenticated(player)) {
                player.kick(MiniMessage.miniMessage().deserialize("<red>Authentication timed out."));
            }
        }, timeout.toSeconds() * 20L);
        // The task is attached to the entry present now. If there is no entry, the task still runs
        // and kicks only a player who is unauthenticated at that moment.
        final AuthenticationSession session = sessions.get(player.getUniqueId());
        if (session != null) {
            session.setTimeoutTask(task);
        }
    }
}
