package com.example.loginsecurity.data;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

/** Représentation immuable d'un compte joueur persisté en base SQLite. */
public final class PlayerAccount {

    private final UUID playerUuid;
    private final String hashedPassword;
    private final Instant registrationTimestamp;
    private final String lastLoginIp;
    private final Instant lastLoginTimestamp;

    /**
     * The UUID, hash and registration time are required. The last-login IP and time stay null
     * until a login is recorded.
     */
    public PlayerAccount(
            final UUID playerUuid,
            final String hashedPassword,
            final Instant registrationTimestamp,
            final String lastLoginIp,
            final Instant lastLoginTimestamp) {
        this.playerUuid = Objects.requireNonNull(playerUuid, "playerUuid");
        this.hashedPassword = Objects.requireNonNull(hashedPassword, "hashedPassword");
        this.registrationTimestamp = Objects.requireNonNull(registrationTimestamp, "registrationTimestamp");
        this.lastLoginIp = lastLoginIp;
        this.lastLoginTimestamp = lastLoginTimestamp;
    }

    /** Retourne l'UUID unique du joueur. */
    public UUID getPlayerUuid() {
        return playerUuid;
    }

    /** Alias de getPlayerUuid. */
    public UUID getUuid() {
        return playerUuid;
    }

    /** Retourne le mot de passe haché. */
    public String getHashedPassword() {
        return hashedPassword;
    }

    /** Retourne l'instant de création du compte. */
    public Instant getRegistrationTimestamp() {
        return registrationTimestamp;
    }

    /** Retourne la dernière adresse IP enregistrée, si connue. */
    public String getLastLoginIp() {
        return lastLoginIp;
    }

    /** Retourne l'instant de la dernière connexion, si connu. */
    public Instant getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }
}
