// Stand-in of the server API's legacy colour codes.
package org.bukkit;

public final class ChatColor {

    private ChatColor() {
    }

    public static String translateAlternateColorCodes(final char altColorChar, final String textToTranslate) {
        // Unlike Bukkit, this keeps the code letter's case.
        return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9a-fk-orxA-FK-ORX])", "\u00A7");
    }
}
