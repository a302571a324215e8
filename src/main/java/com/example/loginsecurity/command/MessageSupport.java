package com.example.loginsecurity.command;

import com.example.loginsecurity.LoginSecurity;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** Envoie les messages configurés, résolus par LoginSecurity.getMessage. */
public final class MessageSupport {

    private MessageSupport() {
    }

    public static void send(final CommandSender sender, final JavaPlugin plugin, final String key) {
        sender.sendMessage(text(plugin, key));
    }

    /** Replaces {placeholder} in the text with the value. */
    public static void send(final CommandSender sender, final JavaPlugin plugin, final String key,
                            final String placeholder, final String value) {
        // String.replace swaps every occurrence of the placeholder, and a null value throws
        // NullPointerException.
        sender.sendMessage(text(plugin, key).replace("{" + placeholder + "}", value));
    }

    /** Reloads messages.yml and the settings. */
    public static void reload(final JavaPlugin plugin) {
        // Does nothing for a plug-in that is not LoginSecurity.
        if (plugin instanceof LoginSecurity loginSecurity) {
            loginSecurity.reload();
        }
    }

    /** A key without text is sent as the key itself. */
    private static String text(final JavaPlugin plugin, final String key) {
        // Any plug-in other than LoginSecurity also falls back to the key, so callers never send
        // null.
        final String message = plugin instanceof LoginSecurity loginSecurity ? loginSecurity.getMessage(key) : null;
        return message == null ? key : message;
    }
}
