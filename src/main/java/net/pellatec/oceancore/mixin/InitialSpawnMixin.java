/*
 * Replaces the server's initial spawn placement with an island from SpawnIslandSearch, but only
 * for non-debug worlds whose noise-based generator uses OceanCore noise settings. When an island
 * is found it writes the spawn into the level data, places the bonus chest there if requested,
 * logs, and cancels the vanilla method; otherwise it logs a warning and vanilla runs unchanged.
 */
package net.pellatec.oceancore.mixin;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.MiscOverworldFeatures;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.storage.ServerLevelData;
import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;
import net.pellatec.oceancore.worldgen.OceanNoiseSettingsRuntime;
import net.pellatec.oceancore.worldgen.spawn.SpawnIslandResult;
import net.pellatec.oceancore.worldgen.spawn.SpawnIslandSearch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
abstract class InitialSpawnMixin {

    /**
     * A HEAD injection with cancellable set means the vanilla body runs whenever this handler
     * returns without cancelling.
     */
    @Inject(method = "setInitialSpawn", at = @At("HEAD"), cancellable = true)
    private static void oceancore$setIslandSpawn(ServerLevel level, ServerLevelData levelData, boolean generateBonusChest, boolean isDebug, CallbackInfo ci) {
        if (isDebug) {
            return; // Debug worlds keep the vanilla spawn
        }

        ChunkGenerator generator = level.m_7726_().m_8481_();
        if (!(generator instanceof NoiseBasedChunkGenerator noiseGen)) {
            return; // Only handle noise-based generators
        }

        if (!OceanNoiseSettingsRuntime.usesOceanCoreSettings(noiseGen.m_224341_())) {
            return; // Not the OceanCore worldgen, use vanilla spawn
        }

        // The radius is read from config at spawn time and reused in the failure warning.
        int maxRadius = OceanCoreCommonConfig.terrain().spawnSearchRadius();

        // The caller relies on found() before touching spawnPos(), since a failed search only
        // reports samplesChecked.
        SpawnIslandResult result = SpawnIslandSearch.findSpawnIsland(level, maxRadius);

        if (result.found()) {
            levelData.m_7250_(result.spawnPos(), 0.0F);
            if (generateBonusChest) { // vanilla's bonus chest, which the cancel below skips, at the island spawn
                // The feature is looked up in the level's registry and placed with the level's
                // random at the spawn; if the lookup is empty, no chest is placed.
                level.m_9598_().m_175515_(Registries.f_256911_).m_203636_(MiscOverworldFeatures.f_195021_)
                        .ifPresent(feature -> feature.m_203334_().m_224953_(level, generator, level.f_46441_, result.spawnPos()));
            }
            OceanCoreConstants.LOGGER.info(
                    "OceanCore spawn set to island at ({}, {}, {}), searched {} blocks ({} samples)",
                    result.spawnPos().m_123341_(), result.spawnPos().m_123342_(), result.spawnPos().m_123343_(),
                    result.searchRadiusUsed(), result.samplesChecked()
            );
            // Cancelling only after spawn and chest are set stops vanilla from overwriting the
            // spawn or placing a second chest.
            ci.cancel();
        } else {
            // Fall back to vanilla spawn finding
            OceanCoreConstants.LOGGER.warn(
                    "OceanCore could not find an island within {} blocks of origin ({} samples checked), falling back to vanilla spawn",
                    maxRadius, result.samplesChecked()
            );
        }
    }
}
