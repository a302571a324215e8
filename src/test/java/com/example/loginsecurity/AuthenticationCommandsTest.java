/*
 * Drives the register, login and change-password commands as a player would, through HostTest's
 * type, and checks both the replies the host prints and the rows in accounts.db. The first test
 * follows one account across quits and rejoins, and the second walks through each refusal in turn.
 */
package com.example.loginsecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** /register, /login and /changepassword (jobs 3, 4 and 5). */
class AuthenticationCommandsTest extends HostTest {

    @Test
    void aNewPlayerRegistersLogsInAndChangesThePassword() throws Exception {
        // Bob is online so that Alice's registration can be seen to show her to him.
        server.join("Bob", "127.0.0.1");
        Player alice = server.join("Alice", "10.0.0.5");
        assertContains(type(alice, "/register secret1 secret1"), "You are registered and logged in.");
        // The removal of the effects and the showing to Bob are checked only after ten ticks of
        // the host scheduler.
        server.getScheduler().tick(10);
        final String registered = printed();
        assertContains(registered, "Alice - BLINDNESS");
        assertContains(registered, "Alice - SLOWNESS");
        assertContains(registered, "Alice shown to Bob");
        // The stored password column must not contain the plain password.
        assertFalse(account("Alice", "hashed_password").contains("secret1"));
        // Blindness from gameplay, such as a thrown potion, stays on a player who is logged in.
        alice.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 200, 0, false, true, true));
        // Another ten ticks print no BLINDNESS removal, so a blindness gained after logging in is
        // left alone.
        server.getScheduler().tick(10);
        assertFalse(printed().contains("Alice - BLINDNESS"));

        server.quit(alice);
        // A rejoin from a new address with the default settings keeps no session, so Alice is
        // prompted to log in again.
        alice = server.join("Alice", "10.0.0.6");
        assertContains(printed(), "[to Alice] Please log in using /login <password>");
        assertContains(type(alice, "/login secret2"), "Wrong password.");
        // Taken before the successful login, so the stored last_login_timestamp, in milliseconds,
        // can be checked as not earlier than this.
        final long beforeLogin = System.currentTimeMillis();
        assertContains(type(alice, "/login secret1"), "You are logged in.");
        assertEquals("10.0.0.6", account("Alice", "last_login_ip"));
        assertTrue(Long.parseLong(account("Alice", "last_login_timestamp")) >= beforeLogin);

        assertContains(type(alice, "/changepassword secret1 secret2"), "Your password has been changed.");
        server.quit(alice);
        alice = server.join("Alice", "10.0.0.6");
        // After the change the old password fails and the new one works on the next join.
        assertContains(type(alice, "/login secret1"), "Wrong password.");
        assertContains(type(alice, "/login secret2"), "You are logged in.");
    }

    @Test
    void theCommandsRefuseWhatTheirRulesForbid() {
        Player alice = server.join("Alice", "127.0.0.1");
        assertContains(type(alice, "/register secret1"), "Usage: /register");
        // abc12 has five characters and is refused as too short, while secret1 with seven is
        // accepted, so the minimum length is above five and at most seven.
        assertContains(type(alice, "/register abc12 abc12"), "That password is too short.");
        assertContains(type(alice, "/register secret1 secret2"), "The passwords do not match.");
        // Login before any account exists is refused.
        assertContains(type(alice, "/login secret1"), "You are not registered");
        // Dispatched straight to the command, past the ProtectionListener, which refuses it first.
        server.dispatch(alice, "changepassword secret1 secret2");
        assertContains(printed(), "[to Alice] [LoginSecurity] Log in first.");

        type(alice, "/register secret1 secret1");
        // Registering logs the player in, so both register and login now reply that the player is
        // already logged in.
        assertContains(type(alice, "/register secret1 secret1"), "You are already logged in.");
        assertContains(type(alice, "/login secret1"), "You are already logged in.");
        assertContains(type(alice, "/changepassword secret1"), "Usage: /changepassword");
        assertContains(type(alice, "/changepassword secret1 abc12"), "That password is too short.");
        // A wrong old password is refused even though the new one is long enough.
        assertContains(type(alice, "/changepassword secret3 secret2"), "Your old password is wrong.");

        server.quit(alice);
        alice = server.join("Alice", "127.0.0.1");
        // After a rejoin the player is no longer logged in, but register still finds the account.
        assertContains(type(alice, "/register secret1 secret1"), "You are already registered");
        assertContains(type(alice, "/login"), "Usage: /login");
    }
}
