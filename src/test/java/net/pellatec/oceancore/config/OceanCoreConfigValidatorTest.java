/*
 * Checks the config validator's rules for resource-location strings, and how a list of entries is
 * filtered, normalized and ordered.
 */
package net.pellatec.oceancore.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class OceanCoreConfigValidatorTest {
    @Test
    void acceptsOnlyValidResourceLocationStrings() {
        assertTrue(OceanCoreConfigValidator.isResourceLocationString("minecraft:plains"));
        assertTrue(OceanCoreConfigValidator.isResourceLocationString("plains"));
        // Uppercase letters, a space and a non-string value are each rejected.
        assertFalse(OceanCoreConfigValidator.isResourceLocationString("Minecraft:Plains"));
        assertFalse(OceanCoreConfigValidator.isResourceLocationString("bad id"));
        assertFalse(OceanCoreConfigValidator.isResourceLocationString(42));
    }

    @Test
    void parsesValidEntriesSortedAndWithoutDuplicates() {
        // "plains" gains the minecraft namespace and merges with "minecraft:plains", "not valid"
        // is dropped, and the rest come out sorted by full id.
        assertEquals("[minecraft:forest, minecraft:plains, terralith:alpha]",
            OceanCoreConfigValidator.parseResourceLocations(List.of("plains", "terralith:alpha", "not valid", "minecraft:forest", "minecraft:plains"))
                .toString());
    }
}
