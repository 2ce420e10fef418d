// Stand-in for Bukkit's Sound: the one sound EGUI plays.
package org.bukkit;

public enum Sound { UI_BUTTON_CLICK }
