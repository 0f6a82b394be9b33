/*
 * Checks which level-type strings make BCLibCompat treat the world as meant to be oceanic, under
 * config values loaded through TestConfig.
 */
package net.pellatec.oceancore.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.pellatec.oceancore.TestConfig;

import org.junit.jupiter.api.Test;

class BCLibCompatTest {
    /**
     * The captured level type is held by BCLibCompat, so each call replaces the one before.
     */
    private static boolean intended(String levelType) {
        BCLibCompat.captureLevelType(levelType);
        return BCLibCompat.isOceanCoreIntended();
    }

    @Test
    void defaultLevelTypesFollowDefaultOceanicWorldType() {
        TestConfig.load(Map.of());
        // With the default config, blank, whitespace-only and case-variant default or normal types
        // all count as intended, as does the oceanic id.
        for (String type : new String[] {"", "  ", "default", "NORMAL", "minecraft:normal", "bclib:normal", "oceancore:oceanic"}) {
            assertEquals(true, intended(type), type);
        }
        assertEquals(false, intended("minecraft:flat"));
        assertEquals(false, intended("minecraft:large_biomes"));

        // With the default switched off, only the oceanic id is still intended, and it matches
        // whatever its case.
        TestConfig.load(Map.of("DEFAULT_SERVER_WORLD_TYPE", false));
        assertEquals(false, intended("default"));
        assertEquals(true, intended("OceanCore:Oceanic"));
    }

    @Test
    void forceOceanicWorldTypeOverridesAnotherType() {
        TestConfig.load(Map.of("FORCE_OCEANIC_WORLD_TYPE", true, "DEFAULT_SERVER_WORLD_TYPE", false));
        assertEquals(true, intended("minecraft:flat"));
        // Forcing makes even a flat world intended, but it does not count as explicitly chosen.
        assertEquals(false, BCLibCompat.isOceanCoreExplicit());
    }
}
