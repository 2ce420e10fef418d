/*
 * Drives the plugin end to end by feeding the server console-like lines such as "join Steve op",
 * "Steve /homes", "Steve click 11 right" and "Steve type base". Each test first writes EssentialsX
 * files under the temporary folder, then calls start, then drives the plugin with run. start and
 * run both clear the shared buffer, so each assertion sees only what its own step printed. config
 * edits EGUI's config.yml and reloads through the console, so feature flags and module choice can
 * change mid-test.
 */
package com.obritia.essentialsgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritia.essentialsgui.utils.UpdateChecker;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives EGUI on the stand-in server with console lines and checks what players see. */
class EguiTest {
    /**
     * JUnit gives each test a fresh folder as the server root, so files written by one test never
     * reach another.
     */
    @TempDir
    File folder;
    /**
     * All printed server, player and plugin lines land in this buffer, which start, run and config
     * share.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * start replaces the server, so a second start in one test runs a new server over the same
     * folder and keeps files already written there.
     */
    private Server server;

    /**
     * The version string drives module choice: 1.21.8 picks the Dialog module and 1.20.6 the
     * legacy one. The test class loader supplies the plugin classes.
     */
    private String start(String version) throws Exception {
        output.reset();
        server = new Server(folder, version, new PrintStream(output, true));
        server.load(getClass().getClassLoader());
        return output.toString();
    }

    /**
     * Lines run in order and their combined output is returned, so passing setup lines together
     * with the action keeps the setup output in the result.
     */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) server.line(line);
        return output.toString();
    }

    private void write(String path, String text) throws Exception {
        // Paths are relative to plugins/, so "Essentials/..." lands where HomeManager and
        // WarpManager look.
        File file = new File(folder, "plugins/" + path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** Writes the player's EssentialsX homes, each "NAME WORLD X Y Z". */
    private void homes(String player, String... homes) throws Exception {
        StringBuilder text = new StringBuilder("homes:\n");
        for (String home : homes) {
            String[] h = home.split(" ");
            // world holds a random UUID and world-name the readable name, so a shown world name
            // proves world-name was read.
            text.append("  ").append(h[0]).append(":\n    world: ").append(UUID.randomUUID()).append("\n    world-name: ").append(h[1])
                .append("\n    x: ").append(h[2]).append("\n    y: ").append(h[3]).append("\n    z: ").append(h[4]).append("\n    yaw: 0.0\n    pitch: 0.0\n");
        }
        // The file is named with the offline-mode UUID built from "OfflinePlayer:" plus the name.
        // The homes are found only if the server gives the joining player that same UUID.
        write("Essentials/userdata/" + UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes()) + ".yml", text.toString());
    }

    /** Sets a key of EGUI's config.yml and reloads EGUI as an admin would; returns what that printed. */
    private String config(String path, Object value) throws Exception {
        File file = new File(folder, "plugins/EGUI/config.yml");
        // Load-then-save keeps the other keys, so only this one path changes, and a missing file
        // starts empty.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
        // The reload runs as the console, which passes the egui.admin check.
        return run("egui reload");
    }

    @Test
    void startWritesDefaultsRegistersCommandsAndPicksTheModule() throws Exception {
        // On 1.21.8 the startup banner names the Dialog module jar.
        assertTrue(start("1.21.8").contains("Module:    egui-dialog-1.0.0.jar (Dialog API)"));
        assertTrue(new File(folder, "plugins/EGUI/config.yml").isFile());
        assertTrue(new File(folder, "plugins/EGUI/warps.yml").isFile());
        for (String command : new String[] {"homes", "warps", "sethomeicon", "adminhomes"}) {
            // The console is refused by every player command.
            assertTrue(run(command).contains("[CONSOLE] Only players can use this command."), command);
        }
        // A bare "egui" fails the argument check, so the usage line is printed.
        assertTrue(run("egui").contains("[CONSOLE] /egui reload"));
        // Only the op is warned at join that EssentialsX is not installed; Alex is not.
        assertTrue(run("join Steve op").contains("[Steve] [EGUI] EssentialsX is not installed"));
        assertFalse(run("join Alex").contains("[Alex] [EGUI] EssentialsX is not installed"));

        assertTrue(config("module-selection", "legacy").contains("FORCED LEGACY (config)"));
        // output still holds the reload output that config returned, so this checks the module
        // line printed by the same reload.
        assertTrue(output.toString().contains("(AnvilGUI (Legacy))"));
        assertTrue(config("module-selection", "dialog").contains("(Dialog API)"));
        // The saved config outlives a restart in this folder, so the selection is set back to auto
        // before starting on 1.20.6.
        config("module-selection", "auto");
        // With auto selection, 1.20.6 gets the legacy AnvilGUI module.
        assertTrue(start("1.20.6").contains("Module:    egui-legacy-1.0.0.jar (AnvilGUI (Legacy))"));
    }

    @Test
    void homesShowsEssentialsHomesWithLoreEmptySlotsAndPages() throws Exception {
        // sethome-multiple sets how many homes a player may have: 3 by default and 7 with the vip
        // permission.
        write("Essentials/config.yml", "sethome-multiple:\n  default: 3\n  vip: 7\n");
        homes("Steve", "base world 10.5 64 -5.5", "cave world_nether 1 2 3");
        start("1.21.8");
        run("join Steve");
        String homes = run("Steve /homes");
        // Three allowed homes fit one 27-slot page, and its title carries no page count.
        assertTrue(homes.contains("[Steve] opened \"Your homes\" (27 slots)"));
        // Homes start at slot 11. X 10.5 shows as 10 and Z -5.5 as -5, cut toward zero rather than
        // floored to -6.
        assertTrue(homes.contains("  11 RED_BED \"base\" | World: world | X: 10 Y: 64 Z: -5 |"));
        // world_nether resolves to no world, so the lore says Unknown.
        assertTrue(homes.contains("  12 RED_BED \"cave\" | World: Unknown | X: 1 Y: 2 Z: 3 |"));
        // The third allowed home shows as an empty bed at 13, and no slot is shown past the limit.
        assertTrue(homes.contains("  13 WHITE_BED \"Empty home\""));
        assertFalse(homes.contains("  14 WHITE_BED"));

        // The vip permission raises the limit to 7, more than one page holds, so titles gain page
        // numbers and slot 17 gets a Next arrow.
        run("perm Steve essentials.sethome.multiple.vip");
        homes = run("Steve /homes");
        assertTrue(homes.contains("opened \"Your homes (1/2)\"") && homes.contains("  17 ARROW \"Next page\""));
        homes = run("Steve click 17");
        assertTrue(homes.contains("opened \"Your homes (2/2)\"") && homes.contains("  9 ARROW \"Previous page\""));
        // Page two holds the remaining empty homes, ending at slot 12, and has a Previous arrow at
        // 9.
        assertTrue(homes.contains("  12 WHITE_BED") && !homes.contains("  13 WHITE_BED"));
    }

    @Test
    void warpsShowsEssentialsWarpsAndClickWarps() throws Exception {
        write("Essentials/warps/spawn.yml", "name: Spawn\nworld: world\n");
        // mine.yml has no name key, so the warp is listed by its file name.
        write("Essentials/warps/mine.yml", "world: world\n");
        // EGUI's warps.yml overrides Spawn's icon and name; %warp% is replaced and the printed
        // name shows no colour code.
        write("EGUI/warps.yml", "warps:\n  Spawn:\n    material: COMPASS\n    name: '&b%warp% point'\n");
        start("1.21.8");
        run("join Steve");
        String warps = run("Steve /warps");
        // "mine" sorts before "Spawn" ignoring case, so it takes slot 11 with the default ender
        // pearl icon.
        assertTrue(warps.contains("  11 ENDER_PEARL \"mine\" | Click to teleport"));
        assertTrue(warps.contains("  12 COMPASS \"Spawn point\""));
        // Clicking a warp makes the player run /warp with the warp's name.
        assertTrue(run("Steve click 12").contains("Steve issued server command: /warp Spawn"));
    }

    @Test
    void updateCheckerReadsTheFirstLineOrGivesNull() throws Exception {
        server = new Server(folder, "1.21.8", new PrintStream(output, true));
        // The plugin is set up directly from plugin.yml and the folder, without server.load, so it
        // has a logger for the warning.
        EssentialsGuiPlugin plugin = new EssentialsGuiPlugin();
        plugin.init(new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml")), folder);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version.txt", exchange -> {
            // The padded first line and the extra second line show that only the first line is
            // read and trimmed.
            byte[] body = " 1.2.0 \n1.1.0\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/version.txt";
        try {
            assertEquals("1.2.0", new UpdateChecker(plugin, url).getVersion().get(10, TimeUnit.SECONDS));
        } finally {
            http.stop(0);
        }
        // The HTTP server is stopped by now, so the connection fails, getVersion gives null and a
        // warning is logged.
        assertNull(new UpdateChecker(plugin, url).getVersion().get(10, TimeUnit.SECONDS));
        assertTrue(output.toString().contains("[WARNING] [EGUI] Could not check for updates"));
    }

    @Test
    void setHomeIconShowsInHomesCompletesAndRefuses() throws Exception {
        homes("Steve", "base world 0 64 0");
        start("1.21.8");
        run("join Steve");
        // "Base diamond" works because the home matches ignoring case and the material is
        // uppercased; the reply uses the stored names.
        assertTrue(run("Steve /sethomeicon Base diamond").contains("[Steve] The icon of base is now DIAMOND."));
        assertTrue(run("Steve /homes").contains("  11 DIAMOND \"base\""));
        // The trailing newline in the expected text proves base is the only suggestion.
        assertTrue(run("Steve tab /sethomeicon b").contains("[Steve] tab: base\n"));
        assertTrue(run("Steve tab /sethomeicon base dia").contains("[Steve] tab: DIAMOND\n"));
        // WATER is not an item, so "wat" completes to an empty list.
        assertTrue(run("Steve tab /sethomeicon base wat").contains("[Steve] tab: \n"));

        assertTrue(run("Steve /sethomeicon cave STONE").contains("You have no home named cave."));
        assertTrue(run("Steve /sethomeicon base WATER").contains("WATER is not an item."));
        // An unknown material gets the same reply as a non-item one.
        assertTrue(run("Steve /sethomeicon base NOTHING").contains("NOTHING is not an item."));
        // One argument makes onCommand return false, so the usage line is sent.
        assertTrue(run("Steve /sethomeicon base").contains("[Steve] /sethomeicon <home> <material>"));
        config("features.allow-custom-home-icons", false);
        assertTrue(run("Steve /sethomeicon base STONE").contains("This feature is currently disabled."));
        // With the feature off, the stored DIAMOND icon is no longer used and the default bed
        // shows.
        assertTrue(run("Steve /homes").contains("  11 RED_BED \"base\""));
    }

    @Test
    void eguiReloadAppliesTheConfigForAdminsOnly() throws Exception {
        homes("Steve", "base world 0 64 0");
        start("1.21.8");
        run("join Steve op", "join Alex");
        File file = new File(folder, "plugins/EGUI/config.yml");
        // The config is edited on disk, and the new title shows only after the reload below.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("&8Your homes", "&8Casas"));
        assertTrue(run("Steve tab /egui re").contains("[Steve] tab: reload"));
        // Alex is not an op, so he lacks egui.admin.
        assertTrue(run("Alex /egui reload").contains("[Alex] You don't have permission to do that."));
        assertTrue(run("Steve /egui reload").contains("[Steve] EGUI reloaded."));
        assertTrue(run("Steve /homes").contains("opened \"Casas\""));
    }

    @Test
    void homeClicksTeleportAndDeleteWithConfirmation() throws Exception {
        homes("Steve", "base world 0 64 0");
        start("1.21.8");
        run("join Steve", "Steve /homes");
        // A left click on a home makes the player run /home with that home's name.
        assertTrue(run("Steve click 11").contains("Steve issued server command: /home base"));
        run("Steve /homes");
        // A right click opens a confirmation screen, where slot 3 goes back to the homes menu and
        // slot 5 confirms.
        assertTrue(run("Steve click 11 right").contains("opened \"Delete base?\""));
        assertTrue(run("Steve click 3").contains("opened \"Your homes\""));
        run("Steve click 11 right");
        String confirmed = run("Steve click 5");
        assertTrue(confirmed.contains("Steve issued server command: /delhome base") && confirmed.contains("[Steve] Deleted base"));

        config("features.delete-home-confirmation", false);
        run("Steve /homes");
        String deleted = run("Steve click 11 right");
        // With confirmation off, a right click deletes at once without the confirmation screen.
        assertTrue(deleted.contains("Steve issued server command: /delhome base") && !deleted.contains("Delete base?"));
    }

    @Test
    void adminHomesOpensPlayersHomesToTeleportAndDelete() throws Exception {
        homes("Alex", "base world 10 64 -5");
        start("1.21.8");
        run("join Steve op", "join Alex");
        assertTrue(run("Alex /adminhomes").contains("[Alex] You don't have permission to do that."));
        String panel = run("Steve /adminhomes");
        // The panel shows one head per player, from slot 0 in join order.
        assertTrue(panel.contains("  0 PLAYER_HEAD \"Steve\"") && panel.contains("  1 PLAYER_HEAD \"Alex\" | Click to view homes"));
        assertTrue(run("Steve click 1").contains("opened \"Homes: Alex\""));
        String teleported = run("Steve click 0");
        // The admin is teleported straight to the stored coordinates rather than through a /home
        // command.
        assertTrue(teleported.contains("[Steve] teleported to world 10.0 64.0 -5.0"));
        assertTrue(teleported.contains("[Steve] Teleported to Alex's home: base."));

        run("Steve /adminhomes", "Steve click 1");
        assertTrue(run("Steve click 0 right").contains("opened \"Delete Alex's base?\""));
        assertTrue(run("Steve click 3").contains("opened \"Homes: Alex\""));
        run("Steve click 0 right");
        String deleted = run("Steve click 5");
        // Deleting another player's home runs /delhome owner:home and reopens that player's homes.
        assertTrue(deleted.contains("Steve issued server command: /delhome Alex:base") && deleted.contains("opened \"Homes: Alex\""));
        // Slot 49 leads back to the admin panel.
        assertTrue(run("Steve click 49").contains("opened \"Admin Panel\""));
    }

    @Test
    void setHomePromptThroughEachModule() throws Exception {
        write("Essentials/config.yml", "sethome-multiple:\n  default: 3\n");
        // base and base(2) already exist, so typing base must give base(3).
        homes("Steve", "base world 0 64 0", "base(2) world 0 64 0");
        start("1.21.8");
        run("join Steve", "join Alex");
        String prompt = run("Steve /homes", "Steve click 13");
        // On 1.21.8 the prompt is a dialog with one text input that starts as "home".
        assertTrue(prompt.contains("[Steve] dialog \"Enter Home Name\" input input \"Input\" = \"home\" [Confirm] [Cancel]"));
        String added = run("Steve type base");
        // A name that is already taken gets the next free number in parentheses.
        assertTrue(added.contains("Steve issued server command: /sethome base(3)") && added.contains("[Steve] Your new home base(3) was added!"));
        // Alex has no userdata file, so the no-homes screen opens, and its slot 3 starts the
        // prompt.
        run("Alex /homes", "Alex click 3");
        // The typed " den " has spaces around it, and /sethome receives "den".
        assertTrue(run("Alex type  den ").contains("Alex issued server command: /sethome den"));

        // In legacy mode the prompt is a 3-slot anvil: the default name is on the paper at 0, the
        // typed name appears at output slot 2, and clicking 2 confirms.
        config("module-selection", "legacy");
        prompt = run("Steve /homes", "Steve click 13");
        assertTrue(prompt.contains("[Steve] opened \"Enter Home Name\" (3 slots)") && prompt.contains("  0 PAPER \"home\""));
        assertTrue(run("Steve type den").contains("  2 PAPER \"den\""));
        assertTrue(run("Steve click 2").contains("Steve issued server command: /sethome den"));
    }

    @Test
    void setHomePromptRefusesEmptyAndSpacedNames() throws Exception {
        write("Essentials/config.yml", "sethome-multiple:\n  default: 3\n");
        homes("Steve", "base world 0 64 0");
        start("1.21.8");
        // With one home of three allowed, slot 12 is the first empty bed, and clicking it opens
        // the name prompt.
        run("join Steve", "Steve /homes", "Steve click 12");
        assertTrue(run("Steve type ").contains("[Steve] Enter a valid name"));
        run("Steve /homes", "Steve click 12");
        String refused = run("Steve type my den");
        // A name with an inner space is refused and no /sethome runs.
        assertTrue(refused.contains("[Steve] No spaces allowed") && !refused.contains("/sethome"));
        config("features.enable-set-home-gui", false);
        run("Steve /homes");
        // With the set-home GUI disabled, clicking an empty bed only sends the disabled message.
        assertTrue(run("Steve click 12").contains("This feature is currently disabled."));
    }

    @Test
    void adminSearchFindsOnlineAndOfflinePlayers() throws Exception {
        start("1.21.8");
        // Alexa joins and quits, so she is known only as an offline player.
        run("join Steve op", "join Alex", "join Alexa", "quit Alexa");
        run("Steve /adminhomes", "Steve click 48");
        String found = run("Steve type ale");
        // A partial match finds online Alex but not offline Alexa.
        assertTrue(found.contains("opened \"Search: ale\"") && found.contains("  0 PLAYER_HEAD \"Alex\""));
        assertFalse(found.contains("\"Alexa\""));
        run("Steve click 49", "Steve click 50");
        // The full name, in any case, finds offline Alexa.
        assertTrue(run("Steve type ALEXA").contains("  0 PLAYER_HEAD \"Alexa\""));

        config("features.admin-search-exact-match", true);
        run("Steve /adminhomes", "Steve click 48");
        // With exact match on, "ale" matches no one.
        assertTrue(run("Steve type ale").contains("[Steve] Player not found."));
    }
}
