/*
 * Main plugin class. It loads the config files, picks and creates a text-input provider, builds
 * the home, warp, GUI and icon managers, and registers commands, listeners, bStats charts and an
 * update check. onEnable calls reloadConfigs first, while every manager is still null, so that
 * first pass only reads files. Later calls to reloadConfigs also reload each manager and give the
 * GUI manager a freshly loaded provider. loadTextInputProvider chooses the dialog or anvil
 * implementation from the config or the server version and records that choice for a metrics
 * chart.
 */
package com.obritia.essentialsgui;

import com.obritia.egui.api.TextInputProvider;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import com.obritia.essentialsgui.command.CommandAdminHomes;
import com.obritia.essentialsgui.command.CommandEGUI;
import com.obritia.essentialsgui.command.CommandHomes;
import com.obritia.essentialsgui.command.CommandSetHomeIcon;
import com.obritia.essentialsgui.command.CommandWarps;
import com.obritia.essentialsgui.manager.GuiManager;
import com.obritia.essentialsgui.manager.HomeManager;
import com.obritia.essentialsgui.manager.IconManager;
import com.obritia.essentialsgui.manager.WarpManager;
import com.obritia.essentialsgui.utils.UpdateChecker;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class EssentialsGuiPlugin extends JavaPlugin implements Listener {

    private HomeManager homeManager;
    private WarpManager warpManager;
    private GuiManager guiManager;
    private IconManager iconManager;

    /**
     * Points to warps.yml in the data folder; it is copied from the bundled resource on first load
     * and parsed into warpsConfig.
     */
    private File warpsFile;
    private YamlConfiguration warpsConfig;

    /**
     * Holds the parsed Essentials/config.yml from the sibling plugin folder. It stays null, or
     * keeps its last value, while that file is missing.
     */
    private YamlConfiguration essentialsConfig;

    /**
     * Set by checkEssentials and read by onEnable, onJoin and isEssentialsConnected.
     */
    private boolean essentialsConnected = false;
    /**
     * True when the latest loadTextInputProvider call chose the dialog module; the active_module
     * chart reads it.
     */
    private boolean usingDialogModule = false;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // No manager exists yet, so the null checks inside reloadConfigs skip the manager reloads
        // and the provider swap; only the files are read.
        reloadConfigs();

        TextInputProvider textInputProvider;
        // If no provider can be loaded, the plugin is disabled and this returns before any
        // manager, command or listener is set up.
        try {
            textInputProvider = this.loadTextInputProvider();
        } catch (Exception e) {
            this.getLogger().severe("Failed to load EGUI input module: " + e.getMessage());
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        this.homeManager = new HomeManager(this);
        this.warpManager = new WarpManager(this);
        // GuiManager gets the provider here, and reloadConfigs later passes it replacements
        // through setTextInputProvider.
        this.guiManager = new GuiManager(this, textInputProvider);
        this.iconManager = new IconManager(this);

        this.getCommand("homes").setExecutor(new CommandHomes(this));
        this.getCommand("warps").setExecutor(new CommandWarps(this));
        
        CommandSetHomeIcon iconCmd = new CommandSetHomeIcon(this);
        this.getCommand("sethomeicon").setExecutor(iconCmd);
        this.getCommand("sethomeicon").setTabCompleter(iconCmd);

        CommandEGUI eguiCmd = new CommandEGUI(this);
        this.getCommand("egui").setExecutor(eguiCmd);
        this.getCommand("egui").setTabCompleter(eguiCmd);

        this.getCommand("adminhomes").setExecutor(new CommandAdminHomes(this));

        // The GUI manager is itself a listener; the plugin registers as well so that onJoin
        // receives join events.
        this.getServer().getPluginManager().registerEvents(this.guiManager, this);
        this.getServer().getPluginManager().registerEvents(this, this);

        this.checkEssentials();
        if (this.essentialsConnected) {
            this.getLogger().info("EssentialsX detected — EGUI fully enabled.");
        } else {
            String msg = ChatColor.translateAlternateColorCodes('&',
                "&8[&bEGUI&8] &cEssentialsX is not installed. EGUI will not work as intended.");
            this.getLogger().warning("EssentialsX is not installed. EGUI will not work as intended.");
            // Only operators who are online when the plugin enables are told here; operators who
            // join later get the same message from onJoin.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.isOp()) p.sendMessage(msg);
            }
        }

        this.getLogger().info("EGUI v" + this.getDescription().getVersion() + " has been enabled!");

        // Metrics
        int pluginId = 0; // bStats plugin id
        Metrics metrics = new Metrics(this, pluginId);
        // The supplier runs when bStats collects data, so it reports the module from the latest
        // load, including one made by a reload.
        metrics.addCustomChart(new SimplePie("active_module", () -> 
            usingDialogModule ? "Dialog API" : "AnvilGUI (Legacy)"
        ));
        metrics.addCustomChart(new SimplePie("gui_style", () ->
            getConfig().getString("gui-style", "THREE_ROWS")
        ));
        // The count is bucketed by upper bounds. For example, 0 gives "0 players", 7 passes the 5
        // check and matches 10 for "6-10 players", and 101 falls through to "100+ players".
        metrics.addCustomChart(new SimplePie("player_count", () -> {
            int online = Bukkit.getOnlinePlayers().size();
            if (online == 0) return "0 players";
            if (online <= 5) return "1-5 players";
            if (online <= 10) return "6-10 players";
            if (online <= 25) return "11-25 players";
            if (online <= 50) return "26-50 players";
            if (online <= 100) return "51-100 players";
            return "100+ players";
        }));
        metrics.addCustomChart(new SimplePie("server_version", () ->
            Bukkit.getServer().getMinecraftVersion()
        ));

        // Update checker
        new UpdateChecker(this, "https://updates.example/versions/essentialgui.txt")
            .getVersion().thenAccept(version -> {
                // Any difference from the installed version string triggers the warning, not only
                // a newer version; a null result is ignored.
                if (version != null && !this.getDescription().getVersion().equals(version)) {
                    this.getLogger().warning("A new version of EGUI is available: v" + version);
                    this.getLogger().warning("Download it at updates.example/plugins");
                }
            });
    }

    @Override
    public void onDisable() {
        this.getLogger().info("EGUI has been disabled!");
    }

    /**
     * Logs the environment when module-log-verbose is on, which is the default. It then picks the
     * dialog or anvil provider, creates that class by reflection and initializes it with this
     * plugin. Exceptions from version parsing or class loading go to the caller.
     */
    private TextInputProvider loadTextInputProvider() throws Exception {
        String mcVersion = Bukkit.getServer().getMinecraftVersion();
        String javaVersion = System.getProperty("java.version");
        boolean verbose = this.getConfig().getBoolean("module-log-verbose", true);

        if (verbose) {
            this.getLogger().info("=================================================");
            this.getLogger().info("EGUI Module Loader");
            this.getLogger().info("  Minecraft: " + mcVersion);
            this.getLogger().info("  Java:      " + javaVersion);
        }

        // Only "legacy" and "dialog" force a module, in any letter case. Every other value,
        // including the default "auto", falls through to version detection.
        String forceMode = this.getConfig().getString("module-selection", "auto").toLowerCase();

        boolean useDialog;
        if (forceMode.equals("legacy")) {
            useDialog = false;
            if (verbose) this.getLogger().info("  Mode:      FORCED LEGACY (config)");

        } else if (forceMode.equals("dialog")) {
            useDialog = true;
            if (verbose) this.getLogger().info("  Mode:      FORCED DIALOG (config)");

        } else {
            // Versions starting with "26." always use dialogs, and any prefix other than "1.21."
            // uses the anvil module.
            if (mcVersion.startsWith("26.")) {
                useDialog = true;
            } else if (mcVersion.startsWith("1.21.")) {
                // Takes the part after "1.21." up to the next dot. "1.21.8" gives 8, which chooses
                // the dialog; "1.21.4" gives 4, which chooses the anvil. Plain "1.21" has no
                // trailing dot and goes to the anvil, and a part that is not a number makes
                // parseInt throw.
                int minor = Integer.parseInt(mcVersion.substring(5).split("\\.")[0]);
                useDialog = minor >= 7;
            } else {
                useDialog = false;
            }
            if (verbose) this.getLogger().info("  Mode:      AUTO-DETECT");
        }

        this.usingDialogModule = useDialog;

        String version = this.getDescription().getVersion();
        String moduleName;
        String providerClass;
        String moduleType;

        if (useDialog) {
            moduleName = "egui-dialog-" + version + ".jar";
            providerClass = "com.obritia.egui.dialog.DialogTextInputProvider";
            moduleType = "Dialog API";
        } else {
            moduleName = "egui-legacy-" + version + ".jar";
            providerClass = "com.obritia.egui.legacy.AnvilTextInputProvider";
            moduleType = "AnvilGUI (Legacy)";
        }

        if (verbose) {
            this.getLogger().info("  Module:    " + moduleName + " (" + moduleType + ")");
            this.getLogger().info("=================================================");
        }

        // The class is looked up by name and built with its public no-argument constructor. It
        // must therefore be on the classpath, and it must implement TextInputProvider or the cast
        // throws.
        Class<?> clazz = Class.forName(providerClass);
        TextInputProvider provider = (TextInputProvider) clazz.getDeclaredConstructor().newInstance();
        provider.initialize(this);
        return provider;
    }

    /**
     * Reloads config.yml, warps.yml and the Essentials config and refreshes the Essentials flag.
     * It then reloads each manager that exists and replaces the input provider.
     */
    public void reloadConfigs() {
        this.reloadConfig();

        this.warpsFile = new File(this.getDataFolder(), "warps.yml");
        // With replace set to false, the bundled default is copied only when no warps.yml exists
        // yet.
        if (!this.warpsFile.exists()) {
            this.saveResource("warps.yml", false);
        }
        this.warpsConfig = YamlConfiguration.loadConfiguration(this.warpsFile);

        File essConfigFile = new File(this.getDataFolder().getParentFile(), "Essentials/config.yml");
        if (essConfigFile.exists()) {
            this.essentialsConfig = YamlConfiguration.loadConfiguration(essConfigFile);
        } else {
            this.getLogger().warning("Essentials/config.yml not found at " + essConfigFile.getPath());
        }

        this.checkEssentials();

        if (this.homeManager != null) this.homeManager.reload();
        if (this.warpManager != null) this.warpManager.reload();
        if (this.iconManager != null) this.iconManager.reload();

        // If the reload fails, the GUI manager keeps its current provider.
        if (this.guiManager != null) {
            try {
                this.guiManager.setTextInputProvider(this.loadTextInputProvider());
            } catch (Exception e) {
                this.getLogger().warning("Could not reload EGUI input module. Keeping the currently loaded module: " + e.getMessage());
            }
        }
    }

    private void checkEssentials() {
        // Only checks for an Essentials directory next to this plugin's data folder, not whether
        // that plugin is loaded.
        File essFolder = new File(this.getDataFolder().getParentFile(), "Essentials");
        this.essentialsConnected = essFolder.exists() && essFolder.isDirectory();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        if (!player.isOp()) return;

        if (!this.essentialsConnected) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                "&8[&bEGUI&8] &cEssentialsX is not installed. EGUI will not work as intended."));
        }

        // Each operator join starts its own version request.
        new UpdateChecker(this, "https://updates.example/versions/essentialgui.txt")
            .getVersion().thenAccept(version -> {
                if (version != null && !this.getDescription().getVersion().equals(version)) {
                    // The messages are sent from a scheduled main-thread task, because the
                    // future's callback may run on another thread.
                    Bukkit.getScheduler().runTask(this, () -> {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            "&8[&bEGUI&8] &aA new version is available: &e v" + version));
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            "&8[&bEGUI&8] &7Download it at &bupdates.example/plugins"));
                    });
                }
            });
    }

    public boolean isEssentialsConnected() { return this.essentialsConnected; }

    /**
     * If this is called before the config has been loaded, it loads everything through
     * reloadConfigs, including the managers and the provider.
     */
    public YamlConfiguration getWarpsConfig() {
        if (this.warpsConfig == null) this.reloadConfigs();
        return this.warpsConfig;
    }

    public YamlConfiguration getEssentialsConfig() {
        // While Essentials/config.yml stays missing, each call repeats the full reload, logs the
        // warning again and still returns null.
        if (this.essentialsConfig == null) this.reloadConfigs();
        return this.essentialsConfig;
    }

    public HomeManager getHomeManager() { return this.homeManager; }
    public WarpManager getWarpManager() { return this.warpManager; }
    public GuiManager getGuiManager() { return this.guiManager; }
    public IconManager getIconManager() { return this.iconManager; }
}
