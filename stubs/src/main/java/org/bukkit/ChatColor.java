// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit;

public enum ChatColor {
    DARK_BLUE('1'), GOLD('6'), BLUE('9'), AQUA('b'), LIGHT_PURPLE('d');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
