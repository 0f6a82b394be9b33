/*
 * Builds a ServerLevel on a noise generator whose terrain comes from a Floor function, so each
 * case sets the ground height of every column. It registers four structures, with the village
 * tagged allowed and the mineshaft tagged blocked. inspectPlacement is checked at 0, 70, 0 for
 * each rejection reason, and shouldContinueGeneration for the chunk probe at chunk 0, 0.
 * registries() fires the tags-updated event, so OceanStructureCompatibility sees the bindings
 * before any check.
 */
package net.pellatec.oceancore.worldgen.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonNull;

import java.util.List;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.Test;

class StructureSuitabilityServiceTest {
    private static final ResourceLocation VILLAGE = ResourceLocation.m_135820_("minecraft:village_plains");
    private static final ResourceLocation MANSION = ResourceLocation.m_135820_("minecraft:mansion");
    private static final ResourceLocation SHIPWRECK = ResourceLocation.m_135820_("minecraft:shipwreck");
    private static final ResourceLocation MINESHAFT = ResourceLocation.m_135820_("minecraft:mineshaft");

    /** Terrain solid below a floor height given per column (sea level 63). */
    private record Floor(IntBinaryOperator height) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return height.applyAsInt(context.blockX(), context.blockZ()) - context.blockY();
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            // A leaf function with no children, so the visitor is applied to itself alone.
            return visitor.m_214017_(this);
        }
    }

    private static ServerLevel level(IntBinaryOperator height, RegistryAccess registries) {
        DensityFunction zero = DensityFunctions.m_208263_();
        // Minimum y -64 and height 384, stone and water, sea level 63. Floor takes one router slot
        // and every other slot is zero.
        NoiseGeneratorSettings settings = new NoiseGeneratorSettings(new NoiseSettings(-64, 384, 1, 2), Blocks.STONE.m_49966_(),
            Blocks.WATER.m_49966_(), new NoiseRouter(zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, new Floor(height), zero, zero, zero),
            JsonNull.INSTANCE, JsonNull.INSTANCE, 63, false, false, false, false);
        MultiNoiseBiomeSource biomes = new MultiNoiseBiomeSource(MultiNoiseBiomeSourceParameterList.Preset.generateOverworldBiomes(key -> null));
        return new ServerLevel(0L, new NoiseBasedChunkGenerator(biomes, Holder.direct(settings)), registries);
    }

    private static RegistryAccess registries() {
        Registry<Structure> structures = new Registry<>(Registries.f_256944_);
        for (ResourceLocation id : List.of(VILLAGE, MANSION, SHIPWRECK, MINESHAFT)) {
            structures.register(id, new Structure());
        }
        structures.bindTag(OceanStructureTagKeys.LAND_STRUCTURE_ALLOWED, List.of(structures.holder(VILLAGE)));
        structures.bindTag(OceanStructureTagKeys.LAND_STRUCTURE_BLOCKED, List.of(structures.holder(MINESHAFT)));
        // Holds the structures and an empty noise registry.
        RegistryAccess registries = new RegistryAccess(Map.of(
            Registries.f_256944_.m_135782_(), structures, Registries.f_256865_.m_135782_(), new Registry<>(Registries.f_256865_)));
        // Must run before any check, so that the compatibility layer sees the allowed and blocked
        // tags.
        OceanStructureCompatibility.onTagsUpdated(new TagsUpdatedEvent(registries, TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
        return registries;
    }

    private static String reason(ResourceLocation structure, IntBinaryOperator height) {
        // Each call builds fresh registries and a fresh level, so no case carries state into the
        // next.
        return StructureSuitabilityService.inspectPlacement(level(height, registries()), new BlockPos(0, 70, 0), structure).reason();
    }

    @Test
    void placementIsRejectedForEachReason() {
        // A flat floor at 70, above sea level 63, passes.
        assertEquals("pass", reason(VILLAGE, (x, z) -> 70));
        // A floor at sea level 63 leaves the center unsupported.
        assertEquals("center_not_supported", reason(VILLAGE, (x, z) -> 63));
        // Floor 40 at x = ±12 on z = 0 floods those core samples, which is enough to fail the core
        // dry ratio.
        assertEquals("core_dry_ratio", reason(VILLAGE, (x, z) -> Math.abs(x) == 12 && z == 0 ? 40 : 70));
        // One sample at 92, 22 above the rest, fails the height delta.
        assertEquals("height_delta", reason(VILLAGE, (x, z) -> x == 12 && z == 0 ? 92 : 70));
        // the mansion also samples its outer diagonals: a dry core in a small island leaves too few dry samples
        assertEquals("dry_ratio", reason(MANSION, (x, z) -> x * x + z * z < 30 * 30 ? 70 : 40));
    }

    @Test
    void chunkProbeRejectsClearlyDeepOceanForCheckedStructuresOnly() {
        RegistryAccess registries = registries();
        Registry<Structure> structures = registries.m_175515_(Registries.f_256944_);
        // Floor 57 stops the village, while 58 lets it continue.
        for (int floor : new int[] {57, 58}) {
            ServerLevel level = level((x, z) -> floor, registries);
            Structure.GenerationContext context = new Structure.GenerationContext(registries, level.m_7726_().m_8481_(),
                level.m_7726_().m_214994_(), new ChunkPos(0, 0), level);
            assertEquals(floor >= 58, StructureSuitabilityService.shouldContinueGeneration(structures.get(VILLAGE), context));
            // Shipwreck carries neither tag, so it always continues.
            assertEquals(true, StructureSuitabilityService.shouldContinueGeneration(structures.get(SHIPWRECK), context));
            // The blocked mineshaft is stopped whatever the floor.
            assertEquals(false, StructureSuitabilityService.shouldContinueGeneration(structures.get(MINESHAFT), context));
        }
    }
}
