/*
 * Lets a logged-in player replace their password with two arguments, old then new, and answers
 * each outcome with a keyed message.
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
 * Allows authenticated players to change their password.
 */
public final class ChangePasswordCommand implements CommandExecutor {

    private final JavaPlugin plugin;
    private final AuthenticationManager authenticationManager;

    public ChangePasswordCommand(final JavaPlugin plugin, final AuthenticationManager authenticationManager) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.authenticationManager = Objects.requireNonNull(authenticationManager, "authenticationManager");
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        // The checks run in this order and each failure ends the command: permission, player
        // sender, argument count, login, new-password length, then the old-password check.
        if (!sender.hasPermission("loginsecurity.commands.changepassword")) {
            MessageSupport.send(sender, plugin, "no-permission");
            return true;
        }
        if (!(sender instanceof Player player)) {
            MessageSupport.send(sender, plugin, "player-only");
            return true;
        }
        // Expects exactly two arguments: the old password, then the new one.
        if (args.length != 2) {
            MessageSupport.send(sender, plugin, "usage-change-password");
            return true;
        }
        if (!authenticationManager.isAuthenticated(player)) {
            MessageSupport.send(sender, plugin, "authentication-required");
            return true;
        }
        // The configured minimum defaults to 6 and is raised to at least 1, so a setting of 0
        // still demands one character. Only the new password is measured.
        final int minimum = plugin.getConfig().getInt("settings.minimum-password-length", 6);
        if (args[1].length() < Math.max(1, minimum)) {
            MessageSupport.send(sender, plugin, "password-too-short");
            return true;
        }
        // A false result covers both a wrong old password and a missing stored account, and both
        // are reported as an invalid old password.
        if (!authenticationManager.changePassword(player, args[0], args[1])) {
            MessageSupport.send(sender, plugin, "old-password-invalid");
            return true;
        }
        MessageSupport.send(sender, plugin, "change-password-success");
        // Always returns true, so Bukkit never shows the command's own usage text.
        return true;
    }
}
