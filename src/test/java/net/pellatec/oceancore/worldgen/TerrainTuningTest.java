/*
 * Builds a ServerLevel from the oceanic world preset's overworld generator after loading a config
 * through TestConfig, then compares heights sampled on a coarse grid. survey counts dry columns
 * and averages the floor height of the flooded ones, so config changes can be compared against the
 * defaults.
 */
package net.pellatec.oceancore.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.pellatec.oceancore.TestConfig;
import net.pellatec.oceancore.bootstrap.OceanCoreResourceKeys;
import net.pellatec.oceancore.worldgen.spawn.SpawnIslandSearch;

import org.junit.jupiter.api.Test;

/** Config values that differ from the defaults reshape the oceanic world when its generator and random state are made. */
class TerrainTuningTest {
    /**
     * Loaded once and shared by every world the tests build.
     */
    private static final RegistryAccess REGISTRIES = RegistryDataLoader.load();

    private static ServerLevel oceanicWorld(Map<String, Object> config) {
        // Must run before the generator is taken, because the tuned values take effect when the
        // generator and random state are made.
        TestConfig.load(config);
        ChunkGenerator generator = REGISTRIES.m_175515_(Registries.f_256729_).get(OceanCoreResourceKeys.OCEANIC_WORLD_PRESET.m_135782_())
            .m_247748_().overworld();
        // Seed 1 for every world, so the surveys differ only by config.
        return new ServerLevel(1L, generator, REGISTRIES);
    }

    /** The dry columns and the mean sea floor on a grid over 4096 x 4096 blocks. */
    private static double[] survey(ServerLevel level) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        int dry = 0;
        int wet = 0;
        long floors = 0;
        // Steps of 128 from -2048 to 2048 give 33 points per axis, so 1089 columns.
        for (int x = -2048; x <= 2048; x += 128) {
            for (int z = -2048; z <= 2048; z += 128) {
                int floor = generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, level.m_7726_().m_214994_());
                // A column counts as dry when its floor reaches the generator's level, which the
                // second test shows follows SEA_LEVEL.
                if (floor >= generator.m_6337_()) {
                    dry++;
                } else {
                    wet++;
                    floors += floor;
                }
            }
        }
        // If no column is flooded, 0.0 / 0 yields NaN for the mean floor.
        return new double[] {dry, (double) floors / wet};
    }

    @Test
    void largerIslandRadiiGiveMoreDryLandAndADeeperOceanFloorDepthALowerFloor() {
        double[] defaults = survey(oceanicWorld(Map.of()));
        double[] largerIslands = survey(oceanicWorld(Map.of("ISLAND_MIN_RADIUS", 128, "ISLAND_MAX_RADIUS", 320)));
        double[] deeperOcean = survey(oceanicWorld(Map.of("OCEAN_FLOOR_DEPTH", 96)));
        // Larger radii must give more than 1.5 times the default dry count, and depth 96 must
        // lower the mean wet floor by more than 8 blocks.
        assertTrue(largerIslands[0] > defaults[0] * 1.5D, defaults[0] + " -> " + largerIslands[0]);
        assertTrue(deeperOcean[1] < defaults[1] - 8.0D, defaults[1] + " -> " + deeperOcean[1]);
    }

    @Test
    void anotherSeaLevelMovesTheWaterAndTheIslandsFollow() {
        ServerLevel level = oceanicWorld(Map.of("SEA_LEVEL", 80));
        ChunkGenerator generator = level.m_7726_().m_8481_();
        assertEquals(80, generator.m_6337_());
        // This column's surface sits at exactly 80, so it is covered by water at the raised level.
        assertEquals(80, generator.m_223235_(1820, -576, Heightmap.Types.WORLD_SURFACE_WG, level, level.m_7726_().m_214994_()));
        // The spawn found within 2048 blocks must rise above 81, clear of the raised water.
        assertTrue(SpawnIslandSearch.findSpawnIsland(level, 2048).spawnPos().m_123342_() > 81);
    }
}
