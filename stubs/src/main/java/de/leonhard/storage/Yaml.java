package de.leonhard.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for SimplixStorage's Yaml: a YAML file read with SnakeYAML, a dotted key reaching into
 * nested sections.
 */
public class Yaml {
    private final File file;
    private Map<?, ?> data;

    Yaml(File file, InputStream defaults) {
        this.file = file;
        try {
            if (!file.exists() && defaults != null) {
                file.getParentFile().mkdirs();
                Files.copy(defaults, file.toPath());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        forceReload();
    }

    /** Reads the file again. */
    public void forceReload() {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<?, ?> loaded = new org.yaml.snakeyaml.Yaml().load(reader);
            data = loaded == null ? Map.of() : loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value as text, or null where the key is missing. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The list's values as text; empty where the key is missing. */
    public List<String> getStringList(String key) {
        Object value = get(key);
        return value instanceof List ? ((List<?>) value).stream().map(String::valueOf).toList() : List.of();
    }

    private Object get(String key) {
        Object value = data;
        for (String part : key.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
        }
        return value;
    }
}
