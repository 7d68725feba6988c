// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Calls handlers in getDeclaredMethods order, ignoring the event priorities that Bukkit sorts by.
 */
public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Plugin> listenerOwners = new ArrayList<>();

    /** Host side: a plug-in the server has. */
    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws for a plug-in not enabled; this stub does not check.
        listeners.add(listener);
        listenerOwners.add(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.setEnabled(false);
            plugin.onDisable();
        }
    }

    /** Host side: hands the event to every handler of an enabled plug-in's listener that takes it. */
    public void callEvent(Object event) {
        for (int i = 0; i < listeners.size(); i++) {
            if (!listenerOwners.get(i).isEnabled()) {
                continue;
            }
            Listener listener = listeners.get(i);
            for (Method method : listener.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        // Bukkit logs a failing handler and goes on; this stub throws.
                        throw new IllegalStateException("Could not pass event to " + listener, e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
