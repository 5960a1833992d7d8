package com.install4j.buildtools;

import org.jetbrains.annotations.Nullable;

/**
 * A named set of modules that a JRE bundle can include.
 */
public enum ModuleSet {
    MINIMAL("minimal"),
    STANDARD("standard"),
    ALL("all");

    private final String optionValue;

    ModuleSet(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getOptionValue() {
        return optionValue;
    }

    /**
     * Null for null and for a value that names no set.
     */
    @Nullable
    public static ModuleSet getFromOptionValue(@Nullable String optionValue) {
        for (ModuleSet moduleSet : values()) {
            if (moduleSet.optionValue.equals(optionValue)) {
                return moduleSet;
            }
        }
        return null;
    }
}
