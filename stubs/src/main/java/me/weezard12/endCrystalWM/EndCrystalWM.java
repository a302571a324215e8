// Stand-in of the maker's watermark library: it only logs which plug-in it marks and in which language.
package me.weezard12.endCrystalWM;

import org.bukkit.plugin.Plugin;

public final class EndCrystalWM {

    private static String language;

    private EndCrystalWM() {
    }

    public static void configureWatermarkLanguage(final String languageCode) {
        language = languageCode;
    }

    public static void installFor(final Plugin plugin) {
        plugin.getLogger().info("Watermark installed for " + plugin.getName() + " in language " + language);
    }
}
