package com.example.loginsecurity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plug-in on the stand-in host in a new plugins folder, and reads what the host prints. */
abstract class HostTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Autoflush makes every println reach the buffer before printed() reads it.
     */
    final PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8);

    @TempDir
    Path plugins;
    Server server;

    @BeforeEach
    void startHost() throws Exception {
        // A new Server over a new temporary folder per test, so files and accounts never carry
        // from one test to the next.
        server = new Server(plugins.toFile(), out);
        server.load();
    }

    @AfterEach
    void stopHost() {
        // Server.disable does nothing when the plug-in is already disabled, as after a test that
        // disables it itself.
        server.disable();
    }

    Path dataFolder() {
        return plugins.resolve("LoginSecurity");
    }

    /** What the host printed since the last call. */
    String printed() {
        final String text = printed.toString(StandardCharsets.UTF_8);
        printed.reset();
        return text;
    }

    /** What the host prints for a line that the player types. */
    String type(final Player player, final String line) {
        // Drops earlier output so the result holds only what this line caused.
        printed();
        player.chat(line);
        return printed();
    }

    String console(final String line) {
        printed();
        server.dispatch(server.getConsole(), line);
        return printed();
    }

    /** Edits a file of the data folder, then reloads it through the console. */
    void editAndReload(final String file, final String from, final String to) throws IOException {
        final Path path = dataFolder().resolve(file);
        final String text = Files.readString(path);
        // Fails at once when the text is absent, since replace would otherwise change nothing
        // silently.
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
        assertContains(console("loginsecurity reload"), "reloaded");
    }

    /** A column of the player's row in accounts.db, or null without a row. */
    String account(final String player, final String column) throws SQLException {
        // A separate connection, so it reads only what the plug-in has committed to accounts.db.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dataFolder().resolve("accounts.db"));
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT * FROM player_accounts WHERE player_uuid = ?")) {
            // The UUID follows from the name, so a name that never registered still gives one and
            // the method returns null.
            statement.setString(1, server.getOfflinePlayer(player).getUniqueId().toString());
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getString(column) : null;
            }
        }
    }

    static void assertContains(final String printed, final String expected) {
        // The message is built only on failure and shows the whole output.
        assertTrue(printed.contains(expected), () -> "Expected \"" + expected + "\" in:\n" + printed);
    }
}
