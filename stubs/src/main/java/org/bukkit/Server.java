// Stand-in for the Paper server: loads plugins/*.jar, takes the players' part from console lines and prints what they see.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Unlike Paper's Server interface, this class is itself the scheduler and the whole server: one
 * world, players kept by name, commands read from each plugin.yml, and a console loop in which
 * each line acts for a player or runs a console command.
 */
public class Server implements BukkitScheduler {
    final World world = new World("world");
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final PriorityBlockingQueue<Task> tasks = new PriorityBlockingQueue<>(16,
        Comparator.comparingLong(Task::delay).thenComparingLong(Task::order));
    private final AtomicLong taskCount = new AtomicLong();
    private final CommandSender console = new CommandSender("CONSOLE", true);
    private final File folder;
    private final String version;
    private final PrintStream out;

    private record Task(long delay, long order, Runnable runnable) {}

    public Server(File folder, String version, PrintStream out) {
        this.folder = folder;
        this.version = version;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.getProperty("minecraft.version", "1.21.8"), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.stop();
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        description.getCommands().forEach((name, command) -> commands.put(name, new PluginCommand(String.valueOf(command.get("usage")))));
        JavaPlugin plugin = loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        plugins.add(plugin);
        plugin.setEnabled(true);
        runTasks();
    }

    public void stop() {
        plugins.forEach(plugin -> plugin.setEnabled(false));
    }

    /** One console line: a player's action, or else a console command. */
    public void line(String line) {
        // Console syntax is join NAME [op], quit NAME, perm NAME PERMISSION, or NAME followed by
        // /command, tab /command args, click SLOT (ending in right for a right click), type TEXT
        // or close; anything else runs as a console command.
        String[] words = line.stripLeading().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        Player player = words.length > 1 ? online.get(words[0]) : null;
        if (line.isBlank()) {
            return;
        } else if (words[0].equals("join") && words.length > 1) {
            player = players.computeIfAbsent(words[1], Player::new);
            player.setOp(rest.equals("op"));
            online.put(words[1], player);
            print(words[1] + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit") && words.length > 1) {
            online.remove(words[1]);
            print(words[1] + " left the game");
        } else if (words[0].equals("perm") && words.length > 2) {
            players.get(words[1]).addPermission(rest);
        } else if (player != null && words[1].startsWith("/")) {
            dispatchCommand(player, (words[1].substring(1) + " " + rest).trim());
        } else if (player != null && words[1].equals("tab")) {
            String[] typed = rest.substring(1).split(" ", -1);
            PluginCommand command = commands.get(typed[0]);
            List<String> completions = command == null || command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(player, command, typed[0], Arrays.copyOfRange(typed, 1, typed.length));
            player.sendMessage("tab: " + String.join(", ", completions));
        } else if (player != null && words[1].equals("click")) {
            player.click(Integer.parseInt(rest.split(" ")[0]), rest.endsWith("right"));
        } else if (player != null && words[1].equals("type")) {
            player.type(rest);
        } else if (player != null && words[1].equals("close")) {
            player.closeInventory();
            player.closeDialog();
        } else {
            dispatchCommand(console, line.trim());
        }
        runTasks();
    }

    private void runTasks() {
        for (Task task; (task = tasks.poll()) != null; ) task.runnable().run();
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            print(sender.getName() + " issued server command: /" + commandLine);
            return false;
        }
        if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return true;
    }

    /** Prints a line of what players see or the log, colour codes stripped. */
    public synchronized void print(String text) {
        out.println(ChatColor.stripColor(text));
    }

    public String getMinecraftVersion() { return version; }
    public PluginManager getPluginManager() { return pluginManager; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // The delay only orders the queue: runTasks drains every queued task, including ones added
        // while it drains, right after the current line, whereas Bukkit waits that many ticks.
        tasks.add(new Task(delay, taskCount.incrementAndGet(), task));
        return new BukkitTask();
    }
}
