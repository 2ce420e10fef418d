// Stand-in for Bukkit's ChatColor: legacy section-sign colour codes.
package org.bukkit;

/**
 * Holds only AQUA, whereas Bukkit's ChatColor has every colour and format code.
 */
public enum ChatColor {
    AQUA('b');

    public static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(char code) { this.code = code; }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("(?i)" + java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", COLOR_CHAR + "$1");
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]", "");
    }

    @Override
    public String toString() { return "" + COLOR_CHAR + code; }
}
