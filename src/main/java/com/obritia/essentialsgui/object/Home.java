/*
 * Immutable pair of a home's name and location as read by HomeManager; the location's world may be
 * null.
 */
package com.obritia.essentialsgui.object;

import org.bukkit.Location;

public class Home {
    private final String name;
    private final Location location;

    public Home(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() { return this.name; }
    public Location getLocation() { return this.location; }
}
