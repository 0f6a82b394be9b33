/*
 * Builds a default ocean terrain profile from fixed resource keys, the configured sea level and
 * fixed vertical values. It uses that profile both to create per-seed worldgen contexts and to log
 * a startup summary. Each call builds a fresh profile, so the sea level comes from the config at
 * call time.
 */
package net.pellatec.oceancore.worldgen;

import net.minecraftforge.eventbus.api.IEventBus;
import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.bootstrap.OceanCoreResourceKeys;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;
import net.pellatec.oceancore.worldgen.debug.OceanTerrainDebugLogger;
import net.pellatec.oceancore.worldgen.state.OceanNoiseSettingsProfile;
import net.pellatec.oceancore.worldgen.state.OceanWorldgenContext;

public final class OceanCoreWorldgen {
    private OceanCoreWorldgen() {
    }

    public static void initialize(IEventBus modEventBus) {
    }

    /**
     * Pairs the given seed with a newly built default profile; nothing is cached between calls.
     */
    public static OceanWorldgenContext createContext(long seed) {
        return new OceanWorldgenContext(seed, defaultProfile());
    }

    /**
     * The summary line and invariant warnings are logged every time; the terrain defaults and
     * decision log appear only when debug logging is enabled in the common config.
     */
    public static void logBootstrapSummary() {
        OceanNoiseSettingsProfile profile = defaultProfile();
        OceanCoreConstants.LOGGER.info(
            "{} terrain profile active. World preset: {}, noise settings: {}",
            OceanCoreConstants.MOD_NAME,
            profile.worldPresetId(),
            profile.noiseSettingsId()
        );
        OceanTerrainDebugLogger.logInvariantWarnings(profile);
        if (OceanCoreCommonConfig.debugLogging()) {
            OceanCoreConstants.LOGGER.info(
                "Terrain defaults: seaLevel={}, minY={}, worldHeight={}",
                profile.seaLevel(),
                profile.minY(),
                profile.worldHeight()
            );
            OceanTerrainDebugLogger.logTerrainDecisions(profile);
        }
    }

    /**
     * The two vertical values are literals while the sea level is read from config on every call.
     */
    private static OceanNoiseSettingsProfile defaultProfile() {
        return new OceanNoiseSettingsProfile(
            OceanCoreResourceKeys.OCEANIC_WORLD_PRESET.m_135782_(),
            OceanCoreResourceKeys.OCEANIC_NOISE_SETTINGS.m_135782_(),
            OceanCoreCommonConfig.terrain().seaLevel(),
            -64,
            384
        );
    }
}
