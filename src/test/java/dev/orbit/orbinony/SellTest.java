/*
 * Tests selling through /sell and its screen, the price rules of ShopManager and
 * OrbinomySellManager, the PlaceholderAPI values and the public sell calls. Each test uses a fresh
 * Harness in which Steve starts with a zero balance. The sums rest on the default prices the tests
 * show: DIAMOND sells for 25 each and STONE for 0.5 each. An IRON_SWORD at damage 250 is worth
 * nothing and is handed back instead of sold.
 */
package dev.orbit.orbinony;

import static dev.orbit.orbinony.Harness.last;
import static dev.orbit.orbinony.Harness.slot;
import static dev.orbit.orbinony.Harness.text;
import static dev.orbit.orbinony.Harness.title;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.orbit.orbinony.shop.OrbinomySellManager;
import dev.orbit.orbinony.shop.ShopManager;

import java.nio.file.Path;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class SellTest {
    /**
     * The sell screen title with colour codes stripped, as title() returns it; SellGUIListener
     * compares against the coloured form.
     */
    private static final String SELL_SCREEN = "Sell Items - Drop items to sell";

    @TempDir
    Path dir;
    Harness harness;
    StandInPlayer steve;

    @BeforeEach
    void start() throws Exception {
        harness = new Harness(dir);
        steve = harness.player("Steve");
    }

    /**
     * An iron sword has 250 durability, so damage 250 leaves it worthless, while damage 50 keeps
     * most of its value.
     */
    private static ItemStack sword(int amount, int damage) {
        ItemStack sword = new ItemStack(Material.IRON_SWORD, amount);
        ItemMeta meta = sword.getItemMeta();
        meta.setDamage(damage);
        sword.setItemMeta(meta);
        return sword;
    }

    private double balance() {
        return harness.economy.getBalance(steve);
    }

    @Test
    void sellScreenSellsOnCloseAndOnConfirm() throws Exception {
        // Each of the three spellings must open the same sell screen.
        for (String command : new String[] {"sell gui", "sg", "sellgui"}) {
            steve.chat(command);
            assertEquals(SELL_SCREEN, title(steve));
            steve.closeInventory();
        }

        steve.chat("sell");
        Inventory screen = steve.getOpenInventory().getTopInventory();
        // Ten DIAMOND at 25 pay 250, and the worthless sword goes back to the player's inventory
        // at slot 0.
        screen.setItem(0, new ItemStack(Material.DIAMOND, 10));
        screen.setItem(1, sword(1, 250));
        steve.closeInventory();
        assertEquals(250, balance(), 1e-9);
        // The count, 10, covers only the diamonds sold and not the returned sword.
        assertEquals("[Orbinomy] Sold 10 items for $250.00", last(steve));
        assertEquals(Material.IRON_SWORD, steve.getInventory().getItem(0).getType());
        assertTrue(harness.transactions().contains("SELL_GUI: Steve sold 10 items for $250.0"));

        steve.chat("sg");
        // Four STONE at 0.5 add 2, raising 250 to 252.
        steve.getOpenInventory().getTopInventory().setItem(3, new ItemStack(Material.STONE, 4));
        // Slot 49 is the confirm button: the click is cancelled, the screen closes, and closing
        // sells what it held.
        assertTrue(steve.click(49, false).isCancelled());
        assertNull(steve.getOpenInventory());
        assertEquals(252, balance(), 1e-9);
    }

    @Test
    void unsoldItemIsDroppedWhenTheInventoryIsFull() {
        // Fills all 36 storage slots, so the returned sword has nowhere to go and is dropped into
        // the world.
        for (int i = 0; i < 36; i++) {
            steve.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
        }
        steve.chat("sell");
        steve.getOpenInventory().getTopInventory().setItem(0, sword(1, 250));
        steve.closeInventory();
        assertEquals("[Orbinomy] Inventory full! Dropped unsold item: IRON_SWORD", last(steve));
        assertEquals(Material.IRON_SWORD, steve.getWorld().getDroppedItems().get(0).getType());
    }

    @Test
    void sellHand() throws Exception {
        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 4));
        // The held stack of 4 DIAMOND pays 4 × 25 = 100 and leaves the hand empty.
        steve.chat("sell hand");
        assertEquals("[Orbinomy] Sold DIAMOND for $100.00", last(steve));
        assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());
        assertEquals(100, balance(), 1e-9);
        assertTrue(harness.transactions().contains("SELL_HAND: Steve sold DIAMOND (4) for $100.0"));

        // "HAND" still runs hand selling, since the usage text is not sent, and the now-empty hand
        // gives the cannot-be-sold reply.
        steve.chat("sell HAND");
        assertEquals("[Orbinomy] This item cannot be sold.", last(steve));
    }

    @Test
    void sellAll() {
        steve.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 2));
        steve.getInventory().setItem(4, new ItemStack(Material.STONE, 10));
        steve.getInventory().setItem(5, sword(1, 250));
        steve.chat("sell all");
        // 2 DIAMOND at 25 plus 10 STONE at 0.5 give 50 + 5 = 55 over 12 items, and the sword is
        // skipped and stays in slot 5.
        assertEquals("[Orbinomy] Sold 12 items for $55.00", last(steve));
        assertEquals(55, balance(), 1e-9);

        steve.chat("sell all");
        assertEquals("[Orbinomy] You have no sellable items.", last(steve));
        assertEquals(Material.IRON_SWORD, steve.getInventory().getItem(5).getType());
    }

    @Test
    void sellHandAll() {
        steve.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 2));
        steve.getInventory().setItem(5, new ItemStack(Material.DIAMOND, 3));
        steve.getInventory().setItem(6, new ItemStack(Material.STONE, 1));
        steve.chat("sell handall");
        // Only stacks matching the held DIAMOND are sold: 2 + 3 = 5 at 25 each is 125, and the
        // STONE in slot 6 stays.
        assertEquals("[Orbinomy] Sold 5 DIAMOND for $125.00", last(steve));
        assertNull(steve.getInventory().getItem(5));
        assertEquals(Material.STONE, steve.getInventory().getItem(6).getType());

        steve.chat("sell handall");
        // The first call emptied the hand, so nothing is left to match.
        assertEquals("[Orbinomy] Hold an item to sell all of its kind!", last(steve));
    }

    @Test
    void sellUsageAndConsole() {
        steve.chat("sell everything");
        assertEquals("[Orbinomy] Usage: /sell [gui|hand|all|handall]", last(steve));
        harness.server.dispatchCommand(harness.server.getConsole(), "sell hand");
        // get(0) is the console's only message in this test.
        assertEquals("Only players can use sell commands.", harness.server.getConsole().getMessages().get(0));
    }

    @Test
    void saleRules() {
        ShopManager shop = harness.plugin.getShopManager();
        // getSellPrice prices the whole stack, so 2 DIAMOND at 25 each give 50.
        assertEquals(50, shop.getSellPrice(new ItemStack(Material.DIAMOND, 2)), 1e-9);
        // Per-item prices can be fractions: GRASS_BLOCK 0.1 and FEATHER 0.05, doubled here by the
        // stack of 2.
        assertEquals(0.2, shop.getSellPrice(new ItemStack(Material.GRASS_BLOCK, 2)), 1e-9);
        assertEquals(0.1, shop.getSellPrice(new ItemStack(Material.FEATHER, 2)), 1e-9);
        assertEquals(10, shop.getSellPrice(new ItemStack(Material.DIAMOND_ORE)), 1e-9);
        assertEquals(50, shop.getSellPrice(new ItemStack(Material.WILD_ARMOR_TRIM_SMITHING_TEMPLATE)), 1e-9);

        ItemStack swords = sword(10, 50);
        ItemMeta meta = swords.getItemMeta();
        meta.addEnchant(Enchantment.SHARPNESS, 3, true);
        swords.setItemMeta(meta);
        // Pins the combined price of ten swords at damage 50 with Sharpness III, so any change to
        // how durability, enchantments or amount are priced shows up here.
        assertEquals(2416, shop.getSellPrice(swords), 1e-9);

        OrbinomySellManager sell = harness.plugin.getSellManager();
        // With two multiplier permissions the higher, 2, is used rather than the product 1.5 × 2 =
        // 3.
        StandInPlayer vip = harness.player("Vip", "orbinomy.sell.multiplier.1.5", "orbinomy.sell.multiplier.2");
        assertEquals(2.0, sell.calculateMultiplier(vip));
        // A player with no multiplier permission gets 1.0.
        assertEquals(1.0, sell.calculateMultiplier(steve));
        // One DIAMOND at base 25 times the multiplier 2.0 gives 50.
        assertEquals(50, sell.calculatePrice(vip, new ItemStack(Material.DIAMOND)), 1e-9);
        // A worthless item stays at 0 whatever the multiplier.
        assertEquals(0, sell.calculatePrice(vip, sword(1, 250)), 1e-9);
    }

    @Test
    void placeholders() {
        StandInPlayer vip = harness.player("Vip", "orbinomy.sell.multiplier.2.5");
        // The multiplier prints as "2.5", and the DIAMOND price prints with two decimals as the
        // base 25.00, not multiplied. Unknown placeholders, including another plugin's, are left
        // as written.
        assertEquals("2.5 25.00 %orbinomy_nothing% %luckperms_primary_group_name%", PlaceholderAPI.setPlaceholders(vip,
                "%orbinomy_multiplier% %orbinomy_sellprice_diamond% %orbinomy_nothing% %luckperms_primary_group_name%"));
        vip.chat("shop");
        // The main menu's info item at slot 49 shows the rank line as Default for this player.
        assertTrue(text(slot(vip, 49)).contains("Rank: Default"));
    }

    @Test
    void publicCallsOfOtherPlugins() {
        // Goes through the static Orbinomy.getInstance(), as another plugin calling these methods
        // would.
        ShopManager shop = Orbinomy.getInstance().getShopManager();
        steve.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 2));
        steve.getInventory().setItem(1, sword(1, 250));
        shop.sellInventory(steve);
        // These public calls answer in their own format without the "[Orbinomy]" prefix; 2 DIAMOND
        // sell for 50 and the sword stays.
        assertEquals("✓ SOLD ALL (2 items) for $50.00", last(steve));
        assertNull(steve.getInventory().getItem(0));
        shop.sellInventory(steve);
        assertEquals("Nothing in your inventory can be sold!", last(steve));

        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
        shop.sellHand(steve);
        assertEquals("✓ SOLD Hand for $25.00", last(steve));
        // 50 from the inventory plus 25 from the hand gives 75.
        assertEquals(75, balance(), 1e-9);
        shop.sellHand(steve);
        assertEquals("You aren't holding anything!", last(steve));

        OrbinomySellManager sell = Orbinomy.getInstance().getSellManager();
        sell.setEnchantPrice("Sharpness", 150);
        // The price set as "Sharpness" is written under the key "sharpness", and the loadPrices
        // call afterwards must not undo it.
        sell.loadPrices();
        assertEquals(150, YamlConfiguration.loadConfiguration(harness.file("prices/enchantments.yml")).getDouble("sharpness"));
    }
}
