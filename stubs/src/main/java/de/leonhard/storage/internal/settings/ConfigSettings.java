package de.leonhard.storage.internal.settings;

/**
 * Stand-in for SimplixStorage's ConfigSettings. The stand-in never rewrites a file, so its
 * comments always stay.
 */
public enum ConfigSettings {
    PRESERVE_COMMENTS
}
