/*
 * Checks the admin /loginsecurity subcommands from the console: reload picking up an edited
 * messages.yml, and unregister deleting an account while refusing a player without permission, a
 * name without an account and a name that never joined.
 */
package com.example.loginsecurity;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** /loginsecurity reload and unregister (jobs 8 and 9). */
class LoginSecurityCommandTest extends HostTest {

    @Test
    void reloadTakesTheChangedMessages() throws Exception {
        // The & colour code stays in the new text, and the printed line shows the message without
        // colour codes.
        editAndReload("messages.yml", "&cWrong password.", "&cThat is not your password.");
        final Player alice = server.join("Alice", "127.0.0.1");
        type(alice, "/register secret1 secret1");
        server.quit(alice);
        assertContains(type(server.join("Alice", "127.0.0.1"), "/login secret2"),
                "[to Alice] [LoginSecurity] That is not your password.");
    }

    @Test
    void unregisterDeletesAnAccountAndRefusesTheRest() throws Exception {
        final Player alice = server.join("Alice", "127.0.0.1");
        type(alice, "/register secret1 secret1");
        server.join("Bob", "127.0.0.1");
        // Alice, as a player, lacks the permission, while the console has every permission on this
        // host.
        assertContains(type(alice, "/loginsecurity unregister Bob"), "You do not have permission");
        assertContains(console("loginsecurity unregister Bob"), "Bob has no account.");
        assertContains(console("loginsecurity unregister Nobody"), "No such player has joined this server.");

        server.quit(alice);
        // The lower-case name still finds the account, and the reply uses the spelling the player
        // joined with.
        assertContains(console("loginsecurity unregister alice"), "The account of Alice has been deleted.");
        assertNull(account("Alice", "hashed_password"));

        // A player still online is asked to register again, and can.
        final Player bob = server.join("Bob", "127.0.0.1");
        type(bob, "/register secret1 secret1");
        // Bob is still online, so unregistering him prompts him at once to register again.
        assertContains(console("loginsecurity unregister Bob"), "[to Bob] Please register");
        type(bob, "/register secret2 secret2");
        assertContains(type(bob, "hello"), "<Bob> hello");
    }
}
