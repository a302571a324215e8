/*
 * Edits config.yml through HostTest, reloads it from the console, and checks that the kick timeout
 * and the kept-session rule follow the new values without a restart.
 */
package com.example.loginsecurity;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Reload of the timeout and session persistence (jobs 8 and 10). */
class AuthenticationManagerTest extends HostTest {

    @Test
    void reloadTakesTheChangedTimeout() throws Exception {
        editAndReload("config.yml", "timeout-seconds: 60", "timeout-seconds: 5");
        server.join("Alice", "127.0.0.1");
        // Five seconds at 20 ticks a second is 100 ticks: after 99 there is no kick, and the 100th
        // tick kicks.
        server.getScheduler().tick(5 * 20 - 1);
        assertFalse(printed().contains("kicked"));
        server.getScheduler().tick(1);
        assertContains(printed(), "Alice was kicked: Authentication timed out.");
    }

    @Test
    void aKeptSessionResumesOnlyFromTheSameAddressWithinTheTimeout() throws Exception {
        editAndReload("config.yml", "timeout-seconds: 60", "timeout-seconds: 2");
        // Replacing the flat false with an enabled section switches kept sessions on.
        editAndReload("config.yml", "session-persistence: false", "session-persistence:\n  enabled: true");
        Player alice = server.join("Alice", "10.0.0.1");
        type(alice, "/register secret1 secret1");
        server.quit(alice);
        alice = server.join("Alice", "10.0.0.1");
        // Same address within the two seconds: there is no prompt, and chat goes through.
        assertFalse(printed().contains("Please log in"));
        assertContains(type(alice, "hello"), "<Alice> hello");

        server.quit(alice);
        alice = server.join("Alice", "10.0.0.2");
        assertContains(printed(), "Please log in");
        type(alice, "/login secret1");
        server.quit(alice);
        // This is wall-clock time, not scheduler ticks: 2.1 seconds exceed the two-second timeout,
        // so the kept session is no longer resumed.
        Thread.sleep(2100);
        alice = server.join("Alice", "10.0.0.2");
        assertContains(printed(), "Please log in");

        // With persistence off again, even the same address within the timeout gets the prompt.
        editAndReload("config.yml", "session-persistence:\n  enabled: true", "session-persistence: false");
        type(alice, "/login secret1");
        server.quit(alice);
        server.join("Alice", "10.0.0.2");
        assertContains(printed(), "Please log in");
    }
}
