/*
 * Stores player accounts in a SQLite file named accounts.db inside the given directory, reached
 * through a small HikariCP connection pool. The constructor creates the directory, configures the
 * pool and creates the player_accounts table, closing the pool again if table creation fails. Each
 * public method checks its arguments, borrows a pooled connection for one prepared statement and
 * returns it through try-with-resources, wrapping any SQLException in the unchecked
 * AccountRepositoryException. UUIDs are stored as strings and instants as epoch milliseconds, so
 * reads and writes must use the same conversions.
 */
package com.example.loginsecurity.data;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/** Repository gérant la persistance SQLite des comptes des joueurs. */
public final class AccountRepository implements AutoCloseable {

    /**
     * Pool owned by this repository; once close shuts it down, no method can obtain a connection.
     */
    private final HikariDataSource dataSource;

    public AccountRepository(final Path dataDirectory) {
        Objects.requireNonNull(dataDirectory, "dataDirectory");
        try {
            // Succeeds when the directory already exists, so reopening an existing data directory
            // works.
            Files.createDirectories(dataDirectory);
        } catch (final IOException exception) {
            throw new AccountRepositoryException("Unable to create the data directory", exception);
        }

        final HikariConfig configuration = new HikariConfig();
        // The absolute path keeps the JDBC URL independent of the process working directory.
        configuration.setJdbcUrl("jdbc:sqlite:" + dataDirectory.resolve("accounts.db").toAbsolutePath());
        configuration.setPoolName("LoginSecurity-Accounts");
        configuration.setMaximumPoolSize(4);
        configuration.setMinimumIdle(1);
        configuration.setConnectionTestQuery("SELECT 1");
        // Driver properties asking SQLite to wait up to 5000 ms on a locked database instead of
        // failing at once, and to use write-ahead logging.
        configuration.addDataSourceProperty("busy_timeout", "5000");
        configuration.addDataSourceProperty("journal_mode", "WAL");

        this.dataSource = new HikariDataSource(configuration);
        // If table creation fails the pool is closed before rethrowing, because the caller never
        // receives this object and could not close it.
        try {
            createTable();
        } catch (final RuntimeException exception) {
            dataSource.close();
            throw exception;
        }
    }

    private void createTable() {
        // IF NOT EXISTS makes this safe on every start, but an existing table is left unchanged,
        // so column edits here do not reach databases that already exist.
        final String sql = """
                CREATE TABLE IF NOT EXISTS player_accounts (
                    player_uuid TEXT PRIMARY KEY NOT NULL,
                    hashed_password TEXT NOT NULL,
                    registration_timestamp INTEGER NOT NULL,
                    last_login_ip TEXT,
                    last_login_timestamp INTEGER
                )
                """;
        try (Connection connection = dataSource.getConnection();
                Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        } catch (final SQLException exception) {
            throw failure("Unable to create the account table", exception);
        }
    }

    /** Recherche un compte depuis sa clé primaire UUID. */
    public Optional<PlayerAccount> findByUuid(final UUID playerUuid) {
        Objects.requireNonNull(playerUuid, "playerUuid");
        final String sql = "SELECT hashed_password, registration_timestamp, last_login_ip,"
                + " last_login_timestamp FROM player_accounts WHERE player_uuid = ?";
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerUuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                if (!result.next()) {
                    return Optional.empty();
                }
                // Read through getObject so that SQL NULL stays null; getLong would return 0 and
                // produce the 1970-01-01T00:00:00Z instant. Casting to Number accepts either an
                // Integer or a Long from the driver.
                final Number lastLogin = (Number) result.getObject("last_login_timestamp");
                return Optional.of(new PlayerAccount(
                        playerUuid,
                        result.getString("hashed_password"),
                        Instant.ofEpochMilli(result.getLong("registration_timestamp")),
                        result.getString("last_login_ip"),
                        lastLogin == null ? null : Instant.ofEpochMilli(lastLogin.longValue())));
            }
        } catch (final SQLException exception) {
            throw failure("Unable to find account", exception);
        }
    }

    /** Crée un compte pour le joueur concerné. */
    public void insert(final PlayerAccount account) {
        Objects.requireNonNull(account, "account");
        final String sql = "INSERT INTO player_accounts (player_uuid, hashed_password, registration_timestamp,"
                + " last_login_ip, last_login_timestamp) VALUES (?, ?, ?, ?, ?)";
        // A second insert for the same UUID violates the primary key and surfaces as
        // AccountRepositoryException.
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            bindAccount(statement, account);
            statement.executeUpdate();
        } catch (final SQLException exception) {
            throw failure("Unable to insert account", exception);
        }
    }

    /** Met à jour le mot de passe haché. */
    public void updatePassword(final UUID playerUuid, final String hashedPassword) {
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(hashedPassword, "hashedPassword");
        // If no row has this UUID, zero rows are updated and no error is raised.
        executeUpdate(
                "UPDATE player_accounts SET hashed_password = ? WHERE player_uuid = ?",
                statement -> {
                    statement.setString(1, hashedPassword);
                    statement.setString(2, playerUuid.toString());
                });
    }

    /** Enregistre la dernière adresse IP et l'instant de connexion. */
    public void updateLoginMetadata(final UUID playerUuid, final String lastLoginIp, final Instant lastLoginTimestamp) {
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(lastLoginTimestamp, "lastLoginTimestamp");
        executeUpdate(
                "UPDATE player_accounts SET last_login_ip = ?, last_login_timestamp = ? WHERE player_uuid = ?",
                statement -> {
                    statement.setString(1, lastLoginIp);
                    // Stored as epoch milliseconds, matching Instant.ofEpochMilli in findByUuid.
                    statement.setLong(2, lastLoginTimestamp.toEpochMilli());
                    statement.setString(3, playerUuid.toString());
                });
    }

    /** Supprime définitivement le compte d'un joueur. */
    public void delete(final UUID playerUuid) {
        Objects.requireNonNull(playerUuid, "playerUuid");
        // Deleting an unknown UUID affects no row and raises no error.
        executeUpdate("DELETE FROM player_accounts WHERE player_uuid = ?", statement -> statement.setString(1, playerUuid.toString()));
    }

    /**
     * Parameter indexes 1 to 5 must follow the column order in the insert statement; absent IP and
     * login time are bound as typed NULLs, which findByUuid reads back as null.
     */
    private static void bindAccount(final PreparedStatement statement, final PlayerAccount account) throws SQLException {
        statement.setString(1, account.getPlayerUuid().toString());
        statement.setString(2, account.getHashedPassword());
        statement.setLong(3, account.getRegistrationTimestamp().toEpochMilli());
        if (account.getLastLoginIp() == null) {
            statement.setNull(4, java.sql.Types.VARCHAR);
        } else {
            statement.setString(4, account.getLastLoginIp());
        }
        if (account.getLastLoginTimestamp() == null) {
            statement.setNull(5, java.sql.Types.INTEGER);
        } else {
            statement.setLong(5, account.getLastLoginTimestamp().toEpochMilli());
        }
    }

    /**
     * Shared path for single-statement updates: the binder fills the parameters, and every failure
     * gets the same message, so the wrapped cause carries the detail.
     */
    private void executeUpdate(final String sql, final SqlBinder binder) {
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            binder.bind(statement);
            statement.executeUpdate();
        } catch (final SQLException exception) {
            throw failure("Unable to update account", exception);
        }
    }

    @Override
    public void close() {
        // After this, later repository calls can no longer obtain connections.
        dataSource.close();
    }

    private static AccountRepositoryException failure(final String message, final SQLException exception) {
        return new AccountRepositoryException(message, exception);
    }

    /**
     * Declared instead of Consumer so that binding lambdas may throw SQLException.
     */
    @FunctionalInterface
    private interface SqlBinder {
        void bind(PreparedStatement statement) throws SQLException;
    }

    /**
     * Unchecked, so callers need no throws clause; the SQLException or IOException is kept as the
     * cause.
     */
    public static final class AccountRepositoryException extends RuntimeException {
        public AccountRepositoryException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
