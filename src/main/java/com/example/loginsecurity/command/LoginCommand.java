/*
 * Runs the login command for a player. After the permission, sender and argument checks, it
 * refuses players who are already authenticated or not registered, then calls
 * AuthenticationManager.login and reports success or a wrong password.
 */
package com.example.loginsecurity.command;

import com.example.loginsecurity.auth.AuthenticationManager;

import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles the {@code /login} command.
 */
public final class LoginCommand implements CommandExecutor {

    private final JavaPlugin plugin;
    private final AuthenticationManager authenticationManager;

    public LoginCommand(final JavaPlugin plugin, final AuthenticationManager authenticationManager) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.authenticationManager = Objects.requireNonNull(authenticationManager, "authenticationManager");
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        if (!sender.hasPermission("loginsecurity.commands.login")) {
            MessageSupport.send(sender, plugin, "no-permission");
            return true;
        }
        if (!(sender instanceof Player player)) {
            MessageSupport.send(sender, plugin, "player-only");
            return true;
        }
        // Exactly one argument, the password.
        if (args.length != 1) {
            MessageSupport.send(sender, plugin, "usage-login");
            return true;
        }
        if (authenticationManager.isAuthenticated(player)) {
            MessageSupport.send(sender, plugin, "already-authenticated");
            return true;
        }
        // Registration is judged by the account held in the session. No session at all, or a
        // session built without an account, both count as not registered, so login is never
        // attempted for such players.
        if (authenticationManager.getSession(player.getUniqueId())
                .map(session -> session.getAccount() == null)
                .orElse(true)) {
            MessageSupport.send(sender, plugin, "not-registered");
            return true;
        }
        // Reaching here means a session with an account exists, so a false result means a wrong
        // password, and the kick timer keeps running.
        if (authenticationManager.login(player, args[0])) {
            MessageSupport.send(sender, plugin, "login-success");
        } else {
            MessageSupport.send(sender, plugin, "invalid-password");
        }
        return true;
    }
}
