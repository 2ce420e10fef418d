// Stand-in for Bukkit's BukkitTask: a scheduled task's handle.
package org.bukkit.scheduler;

public class BukkitTask {
}
