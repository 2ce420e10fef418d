// Stand-in for Bukkit's Material: a few blocks and items, with whether each is an item.
package org.bukkit;

public enum Material {
    STONE, GRASS_BLOCK, CHEST, RED_BED, WHITE_BED, ENDER_PEARL, ARROW, PLAYER_HEAD, BARRIER, PAPER, BOOK, COMPASS,
    DIAMOND, OAK_SIGN, RED_WOOL, LIME_WOOL, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, WATER(false), LAVA(false);

    private final boolean item;

    Material() { this(true); }

    Material(boolean item) { this.item = item; }

    public boolean isItem() { return item; }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) return material;
        }
        return null;
    }
}
