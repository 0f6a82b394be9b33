package net.pellatec.oceancore.compat;

import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;

/**
 * Tracks the server's configured world type and decides whether OceanCore should activate.
 */
public final class BCLibCompat {

    /**
     * Starts empty, so before any capture the level type counts as default and never as explicit.
     */
    private static volatile String capturedLevelType = "";

    private BCLibCompat() {
    }

    /**
     * Captures the configured level-type from server properties.
     *
     * @param levelType the raw level-type value from server.properties
     */
    public static void captureLevelType(String levelType) {
        // Each capture overwrites the last. The field is volatile so other threads see the latest
        // value.
        capturedLevelType = levelType;
        if (isOceanCoreExplicit()) {
            OceanCoreConstants.LOGGER.info(
                "OceanCore compatibility: detected level-type '{}' in server properties",
                levelType
            );
        }
    }

    /**
     * Returns true when level-type was explicitly set to {@code oceancore:oceanic}.
     */
    public static boolean isOceanCoreExplicit() {
        // The comparison ignores case, so "OceanCore:Oceanic" also matches.
        return capturedLevelType.equalsIgnoreCase("oceancore:oceanic");
    }

    /**
     * Returns true when OceanCore should activate for the dedicated server.
     *
     * <ul>
     *   <li>If forced, always true.</li>
     *   <li>If level-type is explicitly {@code oceancore:oceanic}, true.</li>
     *   <li>If level-type is a default value and auto-default is enabled, true.</li>
     *   <li>Otherwise false.</li>
     * </ul>
     */
    public static boolean isOceanCoreIntended() {
        // Force is checked first, so it overrides any captured level-type and the auto-default
        // flag.
        if (OceanCoreCommonConfig.forceOceanicWorldType()) {
            return true;
        }
        if (isOceanCoreExplicit()) {
            return true;
        }
        if (OceanCoreCommonConfig.defaultServerWorldType() && isDefaultLevelType()) {
            return true;
        }
        return false;
    }

    private static boolean isDefaultLevelType() {
        // Surrounding whitespace is trimmed, so a blank value counts the same as an unset one.
        final String type = capturedLevelType.trim();
        return type.isEmpty()
            || type.equalsIgnoreCase("default")
            || type.equalsIgnoreCase("normal")
            || type.equalsIgnoreCase("minecraft:normal")
            || type.equalsIgnoreCase("bclib:normal");
    }
}
