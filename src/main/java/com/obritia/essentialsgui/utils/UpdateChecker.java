/*
 * Fetches the latest version as plain text from a URL. getVersion runs the request through
 * CompletableFuture.supplyAsync on the common fork-join pool, so a caller that waits on the result
 * on the server thread would stall it.
 */
package com.obritia.essentialsgui.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.java.JavaPlugin;

public class UpdateChecker {
    private final JavaPlugin plugin;
    private final String url;

    public UpdateChecker(JavaPlugin plugin, String url) {
        this.plugin = plugin;
        this.url = url;
    }

    /** The first line of the page at the url, or null when it cannot be read; completes off the server thread. */
    public CompletableFuture<String> getVersion() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                URLConnection connection = URI.create(this.url).toURL().openConnection();
                // The five-second limits on connecting and reading bound how long an unresponsive
                // host can hold the pool thread.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line = reader.readLine();
                    // Only the first line counts and it is trimmed, so " 1.2.0 \n1.1.0" gives
                    // "1.2.0". An empty body gives null.
                    return line != null ? line.trim() : null;
                }
            } catch (IOException e) {
                this.plugin.getLogger().warning("Could not check for updates: " + e.getMessage());
                return null;
            }
        });
    }
}
