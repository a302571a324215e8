// Stand-in of the server API's YAML configuration, read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends Configuration {

    /** A missing file gives an empty configuration; an unreadable one is logged, as the server does. */
    public static YamlConfiguration loadConfiguration(final File file) {
        final YamlConfiguration configuration = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                // A top level that is not a map is skipped silently; Bukkit logs it.
                if (new Yaml().load(reader) instanceof Map<?, ?> values) {
                    values.forEach((key, value) -> configuration.set(String.valueOf(key), value));
                }
            } catch (final IOException | YAMLException failure) {
                Logger.getLogger(YamlConfiguration.class.getName()).warning("Cannot load " + file + ": " + failure);
            }
        }
        return configuration;
    }
}
