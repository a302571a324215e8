/*
 * Runs the register command for a player. It checks, in order, permission, sender, argument count,
 * login state, password length, a matching repeat and an existing account, and each failure ends
 * with its own message. Only then does it store the account through
 * AuthenticationManager.register, which also logs the player in.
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
 * Implements the {@code /register} command.
 */
public final class RegisterCommand implements CommandExecutor {

    private final JavaPlugin plugin;
    private final AuthenticationManager authenticationManager;

    public RegisterCommand(final JavaPlugin plugin, final AuthenticationManager authenticationManager) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.authenticationManager = Objects.requireNonNull(authenticationManager, "authenticationManager");
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        if (!sender.hasPermission("loginsecurity.commands.register")) {
            MessageSupport.send(sender, plugin, "no-permission");
            return true;
        }
        if (!(sender instanceof Player player)) {
            MessageSupport.send(sender, plugin, "player-only");
            return true;
        }
        if (args.length != 2) {
            MessageSupport.send(sender, plugin, "usage-register");
            return true;
        }
        if (authenticationManager.isAuthenticated(player)) {
            MessageSupport.send(sender, plugin, "already-authenticated");
            return true;
        }
        // The minimum defaults to 6 and never drops below 1. Only the first password is measured;
        // the mismatch check below requires the second to equal it.
        final int minimum = plugin.getConfig().getInt("settings.minimum-password-length", 6);
        if (args[0].length() < Math.max(1, minimum)) {
            MessageSupport.send(sender, plugin, "password-too-short");
            return true;
        }
        // An exact, case-sensitive comparison, which register repeats.
        if (!args[0].equals(args[1])) {
            MessageSupport.send(sender, plugin, "password-mismatch");
            return true;
        }
        // A session built with an account means the player is already registered. A missing
        // session counts as not registered here, which leaves the decision to the repository check
        // inside register.
        if (authenticationManager.getSession(player.getUniqueId())
                .map(session -> session.getAccount() != null)
                .orElse(false)) {
            MessageSupport.send(sender, plugin, "already-registered");
            return true;
        }
        // The passwords already match at this point, so a false result means the repository
        // already holds an account, reported the same way as the session check above.
        if (authenticationManager.register(player, args[0], args[1])) {
            MessageSupport.send(sender, plugin, "register-success");
        } else {
            MessageSupport.send(sender, plugin, "already-registered");
        }
        return true;
    }
}
