/*
 * Tests the plugin's start and stop paths. With a failing licence check, enable logs the refusal
 * and leaves the plugin disabled, so chat opens nothing. The validator sends its key form-encoded
 * and returns false both while the licence server runs and after it closes. Economy setup succeeds
 * only when Vault's provider is registered, and stopping the server disables the plugin.
 */
package dev.orbit.orbinony;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.orbit.orbinony.security.LicenseValidator;

import java.nio.file.Path;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.LicenceServer;
import standin.StandInPlayer;
import standin.StandInServer;

class StartTest {
    /**
     * JUnit gives each test method a new directory, so the Vault test's two servers use subfolders
     * a and b to stay apart.
     */
    @TempDir
    Path dir;

    @Test
    void startRefusesTheLicenceAndDisablesThePlugin() throws Exception {
        List<String> logs = Harness.captureLogs();
        StandInServer server = new StandInServer(dir.toFile(), true, true);
        Orbinomy plugin = (Orbinomy) server.loadPlugin();
        server.enablePlugin(plugin);

        assertTrue(logs.contains("Plugin disabled due to invalid license."));
        assertFalse(plugin.isEnabled());
        StandInPlayer player = server.addPlayer("Steve");
        assertFalse(player.chat("shop"));
        assertNull(player.getOpenInventory());
    }

    @Test
    void licenceValidatorFailsWhenRefusedOrUnreachable() throws Exception {
        Harness harness = new Harness(dir);
        LicenceServer licenceServer = new LicenceServer(0);
        harness.plugin.getConfig().set("license.key", "my key&1");
        harness.plugin.getConfig().set("license.server", "http://127.0.0.1:" + licenceServer.getPort() + "/validate");
        try (licenceServer) {
            assertFalse(new LicenseValidator(harness.plugin).validate());
            // The space becomes + and the & becomes %26, so the ampersand stays inside the key
            // value instead of starting a new parameter.
            assertEquals("key=my+key%261", licenceServer.getLastQuery());
        }
        // The try block has closed the licence server, so this call reaches nothing and must still
        // give false.
        assertFalse(new LicenseValidator(harness.plugin).validate());
    }

    @Test
    void setupEconomyNeedsVault() throws Exception {
        StandInServer withoutVault = new StandInServer(dir.resolve("a").toFile(), false, true);
        assertFalse(Harness.setupEconomy((Orbinomy) withoutVault.loadPlugin()));

        StandInServer withVault = new StandInServer(dir.resolve("b").toFile(), true, true);
        assertTrue(Harness.setupEconomy((Orbinomy) withVault.loadPlugin()));
        // Orbinomy's static economy must be the very provider registered with the services
        // manager.
        assertSame(withVault.getServicesManager().getRegistration(Economy.class).getProvider(), Orbinomy.getEconomy());
    }

    @Test
    void stoppingTheServerDisablesThePlugin() throws Exception {
        Harness harness = new Harness(dir);
        List<String> logs = Harness.captureLogs();
        harness.server.stop();
        assertTrue(logs.contains("Orbinomy Disabled."));
        assertFalse(harness.plugin.isEnabled());
    }
}
