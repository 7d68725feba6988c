/*
 * Reads the licence key and server address from the plugin config and sends the key as a query
 * parameter in one GET request. It returns true only on a 200 reply whose body is "valid". Every
 * failing path logs a severe message and returns false, and a blank key fails before any network
 * call.
 */
package dev.orbit.orbinony.security;

import dev.orbit.orbinony.Orbinomy;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Checks license.key from the config with the licence server at license.server. Only a 200
 * answer with the body "valid" passes; anything else, or no answer, fails the check.
 */
public class LicenseValidator {

    /**
     * Used as both the connect timeout and the whole-request timeout, so a server that does not
     * answer fails the check instead of holding startup.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(5);

    private final Orbinomy plugin;

    public LicenseValidator(Orbinomy plugin) {
        this.plugin = plugin;
    }

    public boolean validate() {
        String key = plugin.getConfig().getString("license.key", "");
        if (key.isBlank()) {
            plugin.getLogger().severe("No license key is set. Put your key in config.yml under license.key.");
            return false;
        }

        String server = plugin.getConfig().getString("license.server", "");
        try {
            // Joins with "&" when the server address already has a query string, so a server
            // ending in "?v=1" gets "&key=..." added. The key is URL-encoded so a space or "&" in
            // it cannot split the query.
            URI uri = URI.create(server + (server.contains("?") ? "&" : "?") + "key="
                    + URLEncoder.encode(key, StandardCharsets.UTF_8));
            HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
            HttpRequest request = HttpRequest.newBuilder(uri).timeout(TIMEOUT).GET().build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            if (response.statusCode() == 200 && response.body().trim().equals("valid")) {
                return true;
            }
            plugin.getLogger().severe("License key was refused by the license server.");
            return false;
        } catch (Exception e) {
            plugin.getLogger().severe("Could not reach the license server: " + e);
            return false;
        }
    }
}
