// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
// The constants are those that Orbinomy's code and its shipped YAML name.
package org.bukkit;

/**
 * Bukkit's Material has every block and item; this stub holds only these constants.
 */
public enum Material {
    AIR,
    // Blocks
    STONE(true), DIRT(true), OAK_PLANKS(true), GRASS_BLOCK(true), CHEST(true), SPAWNER(true),
    EMERALD_BLOCK(true), DIAMOND_BLOCK(true), DIAMOND_ORE(true), BARRIER(true), FLOWER_POT(true),
    NOTE_BLOCK(true), PISTON(true), CRAFTING_TABLE(true), FURNACE(true), ANVIL(true), SPONGE(true),
    CRAFTER(true), ENCHANTING_TABLE(true), BREWING_STAND(true),
    CYAN_STAINED_GLASS_PANE(true), LIGHT_BLUE_STAINED_GLASS_PANE(true), BLUE_STAINED_GLASS_PANE(true),
    GRAY_STAINED_GLASS_PANE(true),
    // Items
    NETHER_STAR, ARROW, SPECTRAL_ARROW, LIME_DYE, RED_DYE, BLUE_DYE, YELLOW_DYE, FEATHER,
    ENCHANTED_BOOK, EXPERIENCE_BOTTLE, POTION, SPLASH_POTION, PAINTING, WHEAT_SEEDS, WHEAT, CARROT,
    BREAD, COOKED_BEEF, APPLE, BUCKET, NAME_TAG, ROTTEN_FLESH, BONE, GUNPOWDER, MUSIC_DISC_CAT, COAL,
    IRON_INGOT, GOLD_INGOT, DIAMOND, REDSTONE, REPEATER, ZOMBIE_SPAWN_EGG, SKELETON_SPAWN_EGG,
    SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE, COAST_ARMOR_TRIM_SMITHING_TEMPLATE,
    WILD_ARMOR_TRIM_SMITHING_TEMPLATE, SLIME_BALL, BREEZE_ROD,
    // Items with durability
    IRON_SWORD(250), MACE(500);

    private final boolean block;
    private final short maxDurability;

    Material() {
        this(false);
    }

    Material(boolean block) {
        this.block = block;
        this.maxDurability = 0;
    }

    Material(int maxDurability) {
        this.block = false;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isBlock() {
        return block;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    /**
     * BUCKET stacks to 64 here, though Bukkit gives it 16.
     */
    public int getMaxStackSize() {
        boolean single = maxDurability > 0 || this == ENCHANTED_BOOK || this == POTION || this == SPLASH_POTION
                || this == MUSIC_DISC_CAT;
        return single ? 1 : 64;
    }
}
