// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private boolean copyDefaults;

    YamlConfigurationOptions() {
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    /** With true, save writes the defaults too wherever the configuration has no value. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
