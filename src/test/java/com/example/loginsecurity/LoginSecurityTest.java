/*
 * Covers the plug-in's life on the host: what a successful start creates and binds, how a failed
 * start is reported, what happens on join, the timeout kick, and the clean-up on quit and on
 * disable. Each test starts a fresh host in its own plugins folder, through HostTest.
 */
package com.example.loginsecurity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, join, timeout, quit and disable (jobs 1, 2, 6 and 11). */
class LoginSecurityTest extends HostTest {

    @Test
    void startCreatesTheDataFolderAndBindsTheCommandsAndListeners() {
        // A start creates both YAML files and the SQLite database in the data folder.
        for (final String file : new String[] {"config.yml", "messages.yml", "accounts.db"}) {
            assertTrue(Files.isRegularFile(dataFolder().resolve(file)), file);
        }
        // Each player command refuses the console with the same message.
        for (final String command : new String[] {"register a b", "login a", "changepassword a b"}) {
            assertContains(console(command), "[to console] [LoginSecurity] Only players can use this command.");
        }
        assertContains(console("loginsecurity"), "[to console] [LoginSecurity] Usage: /loginsecurity");

        final Player alice = server.join("Alice", "127.0.0.1");
        assertContains(printed(), "[to Alice] Please register");
        // A block break by a player who is not authenticated comes back cancelled, which shows
        // that the listener is registered.
        assertTrue(server.getPluginManager().callEvent(new BlockBreakEvent(alice)).isCancelled());
    }

    @Test
    void aFailedStartIsLoggedAndDisablesThePlugin(@TempDir final Path otherPlugins) throws Exception {
        // A file where the data folder should be stops the start.
        Files.createFile(otherPlugins.resolve("LoginSecurity"));
        // The second host shares the print stream, so printed() sees its log.
        final Server failing = new Server(otherPlugins.toFile(), out);
        failing.load();
        // The failure is logged at SEVERE with the plug-in name as prefix.
        assertContains(printed(), "[LoginSecurity] SEVERE: LoginSecurity could not be enabled.");
        failing.dispatch(failing.getConsole(), "register a a");
        // After the failed start the plug-in's commands do not run, so the host reports the label
        // as unknown.
        assertContains(printed(), "[to console] Unknown command: register");
    }

    @Test
    void aJoiningPlayerIsPromptedBlindedSlowedAndHidden() {
        server.join("Alice", "127.0.0.1");
        // Bob joins second, so he is hidden from Alice, who is already online.
        server.join("Bob", "127.0.0.1");
        final String joined = printed();
        assertContains(joined, "[to Bob] Please register using /register <password> <password>");
        assertContains(joined, "Bob + BLINDNESS");
        assertContains(joined, "Bob + SLOWNESS");
        assertContains(joined, "Bob hidden from Alice");
    }

    @Test
    void aPlayerStillUnauthenticatedAfterTheTimeoutIsKicked() {
        server.join("Alice", "127.0.0.1");
        // The default 60-second timeout is 1200 ticks: after 1199 Alice is still online, and the
        // next tick kicks her and removes her from the online players.
        server.getScheduler().tick(60 * 20 - 1);
        assertFalse(printed().contains("kicked"));
        server.getScheduler().tick(1);
        assertContains(printed(), "Alice was kicked: Authentication timed out.");
        assertNull(server.getPlayerExact("Alice"));
    }

    @Test
    void quitAndDisableClearTheEffectsShowThePlayersAndCloseThePool() {
        final Player alice = server.join("Alice", "127.0.0.1");
        server.join("Bob", "127.0.0.1");
        server.join("Carol", "127.0.0.1");
        server.quit(alice);
        final String quit = printed();
        assertContains(quit, "Alice - BLINDNESS");
        assertContains(quit, "Alice - SLOWNESS");
        // A -wal file beside accounts.db shows that the database is in write-ahead log mode while
        // the plug-in runs.
        assertTrue(Files.exists(dataFolder().resolve("accounts.db-wal")));

        // Disabling lifts the effects of every player still online and shows each of them to the
        // others.
        server.disable();
        final String disabled = printed();
        assertContains(disabled, "Bob - BLINDNESS");
        assertContains(disabled, "Carol - SLOWNESS");
        assertContains(disabled, "Bob shown to Carol");
        assertContains(disabled, "Carol shown to Bob");
        // The last connection of the pool folds the write-ahead log back into accounts.db when it closes.
        assertFalse(Files.exists(dataFolder().resolve("accounts.db-wal")));
        // A full timeout after the disable kicks nobody, so no timeout outlives the plug-in.
        server.getScheduler().tick(60 * 20);
        assertFalse(printed().contains("kicked"));
    }
}
