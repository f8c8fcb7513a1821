// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    /** Loads the plug-in in a jar (or a folder of classes) as a server does: the main class that its plugin.yml names. */
    public Plugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL description = loader.findResource("plugin.yml");
        if (description == null) throw new IOException(file + " holds no plugin.yml");
        try (InputStream in = description.openStream()) {
            // Reads only the main line by pattern; Bukkit parses the whole YAML and also requires
            // a name and version.
            Matcher main = Pattern.compile("(?m)^main:\\s*(\\S+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!main.find()) throw new IOException("plugin.yml names no main class");
            return (Plugin) loader.loadClass(main.group(1)).getDeclaredConstructor().newInstance();
        }
    }

    public void enablePlugin(Plugin plugin) {
        plugin.onEnable();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    /**
     * Calls handlers in registration order and throws on failure, where Bukkit orders them by
     * priority and logs handler exceptions.
     */
    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.getKey(), e);
                }
            }
        }
    }
}
