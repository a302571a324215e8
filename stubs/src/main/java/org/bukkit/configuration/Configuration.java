// Stand-in of the server API's configuration: nested sections addressed by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Configuration {

    private final Map<String, Object> root = new LinkedHashMap<>();

    public Set<String> getKeys(final boolean deep) {
        final Set<String> keys = new LinkedHashSet<>();
        collectKeys(root, "", deep, keys);
        return keys;
    }

    public boolean contains(final String path) {
        return get(path) != null;
    }

    public boolean isConfigurationSection(final String path) {
        return get(path) instanceof Map;
    }

    public String getString(final String path) {
        final Object value = get(path);
        return value == null || value instanceof Map ? null : value.toString();
    }

    public int getInt(final String path) {
        return getInt(path, 0);
    }

    public int getInt(final String path, final int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(final String path) {
        return get(path) instanceof Boolean value && value;
    }

    @SuppressWarnings("unchecked")
    public void set(final String path, final Object value) {
        final String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int index = 0; index < parts.length - 1; index++) {
            if (!(section.get(parts[index]) instanceof Map)) {
                section.put(parts[index], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(parts[index]);
        }
        // Storing null keeps the key, so getKeys still lists it while contains gives false;
        // Bukkit's set removes the key on null.
        section.put(parts[parts.length - 1], value);
    }

    private Object get(final String path) {
        Object current = root;
        for (final String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> section)) {
                return null;
            }
            current = section.get(part);
        }
        return current;
    }

    private static void collectKeys(final Map<?, ?> section, final String prefix, final boolean deep, final Set<String> keys) {
        for (final Map.Entry<?, ?> entry : section.entrySet()) {
            final String path = prefix + entry.getKey();
            keys.add(path);
            if (deep && entry.getValue() instanceof Map<?, ?> child) {
                collectKeys(child, path + ".", true, keys);
            }
        }
    }
}
