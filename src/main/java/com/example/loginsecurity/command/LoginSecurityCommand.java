/*
 * Admin command behind the loginsecurity.admin permission, with two forms. The reload form
 * re-reads the configuration and messages and pushes the new settings into AuthenticationManager.
 * The unregister form takes a player name and deletes that player's stored account. Any other
 * argument shape gets the usage message.
 */
package com.example.loginsecurity.command;

import com.example.loginsecurity.auth.AuthenticationManager;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Administrative command for LoginSecurity.
 */
public final class LoginSecurityCommand implements CommandExecutor {

    private final JavaPlugin plugin;
    private final AuthenticationManager authenticationManager;

    public LoginSecurityCommand(final JavaPlugin plugin, final AuthenticationManager authenticationManager) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.authenticationManager = Objects.requireNonNull(authenticationManager, "authenticationManager");
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        if (!sender.hasPermission("loginsecurity.admin")) {
            MessageSupport.send(sender, plugin, "no-permission");
            return true;
        }
        // Subcommand names are matched ignoring case.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // Runs first, so the steps after it see the freshly loaded configuration.
            plugin.reloadConfig();
            MessageSupport.reload(plugin);
            authenticationManager.reloadConfiguration();
            MessageSupport.send(sender, plugin, "reload-success");
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("unregister")) {
            unregister(sender, args[1]);
            return true;
        }
        MessageSupport.send(sender, plugin, "usage-admin");
        return true;
    }

    private void unregister(final CommandSender sender, final String name) {
        // An online player with exactly this name is used first; otherwise the name is resolved as
        // an offline player.
        final Player online = Bukkit.getPlayerExact(name);
        final OfflinePlayer target = online != null ? online : Bukkit.getOfflinePlayer(name);
        // An offline name that nobody has played under counts as not found, so no unregister is
        // attempted for it.
        if (online == null && !target.hasPlayedBefore()) {
            MessageSupport.send(sender, plugin, "player-not-found");
            return;
        }
        final boolean removed = authenticationManager.unregister(target.getUniqueId());
        // Falls back to the typed name when the resolved player has no known name.
        final String displayName = target.getName() == null ? name : target.getName();
        // False means no stored account existed for that UUID.
        if (removed) {
            MessageSupport.send(sender, plugin, "unregister-success", "player", displayName);
        } else {
            MessageSupport.send(sender, plugin, "unregister-failed", "player", displayName);
        }
    }
}
