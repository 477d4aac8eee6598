package de.leonhard.storage;

import java.io.File;
import java.io.InputStream;

import de.leonhard.storage.internal.settings.ConfigSettings;

/**
 * Stand-in for SimplixStorage's builder: makes a {@link Yaml} of the file path plus ".yml".
 */
public class SimplixBuilder {
    private final File file;
    private InputStream defaults;

    private SimplixBuilder(File file) {
        this.file = file;
    }

    public static SimplixBuilder fromFile(File file) {
        return new SimplixBuilder(file);
    }

    /** The file is written from this stream where it is missing. */
    public SimplixBuilder addInputStream(InputStream defaults) {
        this.defaults = defaults;
        return this;
    }

    public SimplixBuilder setConfigSettings(ConfigSettings settings) {
        return this;
    }

    public Yaml createYaml() {
        return new Yaml(new File(file.getPath() + ".yml"), defaults);
    }
}
