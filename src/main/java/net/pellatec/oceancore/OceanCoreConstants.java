/*
 * Holds the mod's identifier, display name and shared logger, and builds resource locations
 * namespaced under that identifier.
 */
package net.pellatec.oceancore;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public final class OceanCoreConstants {

    public static final String MOD_ID = "oceancore";
    public static final String MOD_NAME = "OceanCore";
    public static final Logger LOGGER = LogUtils.getLogger();

    private OceanCoreConstants() {
    }

    /**
     * Prefixes the path with MOD_ID, so id("oceanic") yields oceancore:oceanic.
     */
    public static ResourceLocation id(final String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
