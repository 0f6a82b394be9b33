/*
 * Decides whether a structure may generate at a spot by sampling ocean-floor heights around it and
 * checking them against a per-structure profile. Both generation hooks first resolve the
 * structure's registry id, refuse ids the compatibility table blocks, and pass through ids it does
 * not evaluate. Otherwise shouldContinueGeneration probes only the chunk center, while shouldAllow
 * scores the stub's position with 13 or 17 samples. inspectPlacement runs that same full check
 * against a live server level, with no generation context. A HeightSampler closure hides where the
 * heights come from, so every caller shares one evaluation path, and each rejection is logged with
 * a reason code before false is returned.
 */
package net.pellatec.oceancore.worldgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureSuitabilityService {

    /**
     * Unit x/z offsets for the four axis-aligned samples of a ring; each is scaled by coreRadius
     * or sampleRadius before use.
     */
    private static final int[][] CARDINAL_DIRECTIONS = {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1}
    };

    /**
     * Unit offsets for the four diagonal samples; at radius r a diagonal sample moves r blocks on
     * both axes, so it lands about 1.41 r from the center.
     */
    private static final int[][] DIAGONAL_DIRECTIONS = {
        {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };

    /**
     * Only static methods exist, so no instance is ever created.
     */
    private StructureSuitabilityService() {
    }

    public static boolean shouldContinueGeneration(Structure structure, Structure.GenerationContext context) {
        ResourceLocation structureId = resolveStructureId(structure, context);
        // Blocking is checked before shouldEvaluate, so a blocked id is refused whatever the
        // evaluate rule says.
        if (OceanStructureCompatibility.isBlocked(structureId)) {
            OceanStructureDebugLogger.logBlocked(structureId);
            return false;
        }
        if (!OceanStructureCompatibility.shouldEvaluate(structureId)) {
            return true;
        }

        StructureSuitabilityProfile profile = StructureRuleSet.profileFor(structureId);
        // Only the center floor is tested here; the ring samples are left for shouldAllow, which
        // has a stub position to measure around.
        StructureSuitabilityResult result = evaluateChunkProbe(context, profile);
        if (!result.suitable()) {
            OceanStructureDebugLogger.logRejection(structureId, result);
        }
        return result.suitable();
    }

    /**
     * Uses the same gating as shouldContinueGeneration but runs the full ring check at the stub's
     * position. Its center rule (floor at least clearance above sea level) is stricter than the
     * probe's, so a spot that passes the probe can still be refused here.
     */
    public static boolean shouldAllow(Structure structure, Structure.GenerationContext context, Structure.GenerationStub stub) {
        ResourceLocation structureId = resolveStructureId(structure, context);
        if (OceanStructureCompatibility.isBlocked(structureId)) {
            OceanStructureDebugLogger.logBlocked(structureId);
            return false;
        }
        if (!OceanStructureCompatibility.shouldEvaluate(structureId)) {
            return true;
        }

        StructureSuitabilityProfile profile = StructureRuleSet.profileFor(structureId);
        StructureSuitabilityResult result = evaluatePlacement(context, stub, profile);
        if (!result.suitable()) {
            OceanStructureDebugLogger.logRejection(structureId, result);
        }
        return result.suitable();
    }

    /**
     * Skips the block and evaluate gates, so it scores any id, including ones the hooks would
     * never sample. Sea level and heights both come from the level's own chunk generator.
     */
    public static StructureSuitabilityResult inspectPlacement(
        ServerLevel level,
        BlockPos center,
        ResourceLocation structureId
    ) {
        StructureSuitabilityProfile profile = StructureRuleSet.profileFor(structureId);
        return evaluatePlacement(
            new SamplingContext(level.m_7726_().m_8481_().m_6337_(), createLevelSampler(level)),
            center,
            profile
        );
    }

    // Cheap pre-check: only the chunk center is sampled, rejecting clearly deep ocean.
    private static StructureSuitabilityResult evaluateChunkProbe(
        Structure.GenerationContext context,
        StructureSuitabilityProfile profile
    ) {
        SamplingContext samplingContext = new SamplingContext(context.f_226622_().m_6337_(), createContextSampler(context));
        int seaLevel = samplingContext.seaLevel();
        int centerX = context.f_226628_().m_45604_() + 8;
        int centerZ = context.f_226628_().m_45605_() + 8;
        int centerFloor = samplingContext.sample(centerX, centerZ);

        // Worked example with sea level 63 and clearance 2: the threshold is 63 - 6 = 57, so a
        // floor of 56 fails and 57 passes. The center rule in evaluatePlacement would need 65, so
        // this probe rejects only floors well under the water.
        int oceanRejectThreshold = seaLevel - (4 + profile.minCenterClearanceAboveSea());
        if (centerFloor < oceanRejectThreshold) {
            // Reports one sample and no dry samples; Integer.MAX_VALUE fills the height-delta slot
            // because no dry spread was measured.
            return StructureSuitabilityResult.fail(
                "chunk_center_ocean",
                1,
                0,
                0,
                0,
                Integer.MAX_VALUE,
                centerFloor
            );
        }

        // A floor between the threshold and sea level still passes, but it is reported with zero
        // dry samples.
        return StructureSuitabilityResult.pass(
            1,
            centerFloor >= seaLevel ? 1 : 0,
            0,
            0,
            0,
            centerFloor
        );
    }

    private static StructureSuitabilityResult evaluatePlacement(
        Structure.GenerationContext context,
        Structure.GenerationStub stub,
        StructureSuitabilityProfile profile
    ) {
        return evaluatePlacement(
            new SamplingContext(context.f_226622_().m_6337_(), createContextSampler(context)),
            stub.f_226669_(),
            profile
        );
    }

    private static StructureSuitabilityResult evaluatePlacement(
        SamplingContext samplingContext,
        BlockPos center,
        StructureSuitabilityProfile profile
    ) {
        // With sampleRadius 48 or more, four outer diagonals are added. The count is center + 4
        // core cardinals + 4 core diagonals + 4 outer cardinals = 13, plus 4 gives 17.
        boolean includeOuterDiagonals = profile.sampleRadius() >= 48;
        int sampleCount = 13 + (includeOuterDiagonals ? 4 : 0);
        // The core is the center plus the eight samples on the coreRadius ring.
        int coreSampleCount = 9;
        // The count is rounded up. For example, minDryRatio 0.7 needs ceil(9.1) = 10 of 13
        // samples, or ceil(11.9) = 12 of 17.
        int minDrySamples = requiredCount(profile.minDryRatio(), sampleCount);
        // For example, minCoreDryRatio 0.8 needs ceil(7.2) = 8 of the 9 core samples.
        int minCoreDrySamples = requiredCount(profile.minCoreDryRatio(), coreSampleCount);

        int drySampleCount = 0;
        int coreDrySampleCount = 0;
        int minDryHeight = Integer.MAX_VALUE;
        int maxDryHeight = Integer.MIN_VALUE;
        int processedSamples = 0;
        int processedCoreSamples = 0;

        int seaLevel = samplingContext.seaLevel();
        int centerFloor = samplingContext.sample(center.m_123341_(), center.m_123343_());
        // The center alone can reject the spot before any other height is sampled. With sea level
        // 63 and clearance 2 it needs a floor of 65 or more.
        if (centerFloor < seaLevel + profile.minCenterClearanceAboveSea()) {
            return StructureSuitabilityResult.fail(
                "center_not_supported",
                sampleCount,
                drySampleCount,
                coreSampleCount,
                coreDrySampleCount,
                Integer.MAX_VALUE,
                centerFloor
            );
        }

        // Past that check the center counts as dry for both totals and seeds the min/max heights,
        // so every later height spread includes the center floor.
        drySampleCount = 1;
        coreDrySampleCount = 1;
        processedSamples++;
        processedCoreSamples++;
        minDryHeight = centerFloor;
        maxDryHeight = centerFloor;

        int coreRadius = profile.coreRadius();
        int sampleRadius = profile.sampleRadius();

        // Each core ring sample raises both the overall and the core processed counts.
        for (int[] direction : CARDINAL_DIRECTIONS) {
            int sampledHeight = samplingContext.sample(
                center.m_123341_() + (direction[0] * coreRadius),
                center.m_123343_() + (direction[1] * coreRadius)
            );
            processedSamples++;
            processedCoreSamples++;
            // Samples at or above sea level count as dry. Wet samples are still processed but do
            // not widen the height range, so the height delta measures dry ground only.
            if (sampledHeight >= seaLevel) {
                drySampleCount++;
                coreDrySampleCount++;
                minDryHeight = Math.min(minDryHeight, sampledHeight);
                maxDryHeight = Math.max(maxDryHeight, sampledHeight);
            }

            // Checking after each sample stops as soon as success is out of reach, which saves the
            // remaining height queries.
            StructureSuitabilityResult earlyFailure = failIfImpossible(
                sampleCount,
                drySampleCount,
                minDrySamples,
                processedSamples,
                coreSampleCount,
                coreDrySampleCount,
                minCoreDrySamples,
                processedCoreSamples,
                profile.maxHeightDelta(),
                minDryHeight,
                maxDryHeight,
                centerFloor
            );
            if (earlyFailure != null) {
                return earlyFailure;
            }
        }

        // The diagonal core samples are counted exactly like the cardinal ones above.
        for (int[] direction : DIAGONAL_DIRECTIONS) {
            int sampledHeight = samplingContext.sample(
                center.m_123341_() + (direction[0] * coreRadius),
                center.m_123343_() + (direction[1] * coreRadius)
            );
            processedSamples++;
            processedCoreSamples++;
            if (sampledHeight >= seaLevel) {
                drySampleCount++;
                coreDrySampleCount++;
                minDryHeight = Math.min(minDryHeight, sampledHeight);
                maxDryHeight = Math.max(maxDryHeight, sampledHeight);
            }

            StructureSuitabilityResult earlyFailure = failIfImpossible(
                sampleCount,
                drySampleCount,
                minDrySamples,
                processedSamples,
                coreSampleCount,
                coreDrySampleCount,
                minCoreDrySamples,
                processedCoreSamples,
                profile.maxHeightDelta(),
                minDryHeight,
                maxDryHeight,
                centerFloor
            );
            if (earlyFailure != null) {
                return earlyFailure;
            }
        }

        // Outer samples raise only the overall counts. From here the core totals are fixed at 9
        // processed, so the core check can no longer change its answer.
        for (int[] direction : CARDINAL_DIRECTIONS) {
            int sampledHeight = samplingContext.sample(
                center.m_123341_() + (direction[0] * sampleRadius),
                center.m_123343_() + (direction[1] * sampleRadius)
            );
            processedSamples++;
            if (sampledHeight >= seaLevel) {
                drySampleCount++;
                minDryHeight = Math.min(minDryHeight, sampledHeight);
                maxDryHeight = Math.max(maxDryHeight, sampledHeight);
            }

            StructureSuitabilityResult earlyFailure = failIfImpossible(
                sampleCount,
                drySampleCount,
                minDrySamples,
                processedSamples,
                coreSampleCount,
                coreDrySampleCount,
                minCoreDrySamples,
                processedCoreSamples,
                profile.maxHeightDelta(),
                minDryHeight,
                maxDryHeight,
                centerFloor
            );
            if (earlyFailure != null) {
                return earlyFailure;
            }
        }

        // This guard must match the +4 in sampleCount; otherwise the remaining-sample arithmetic
        // in failIfImpossible would be off by four.
        if (includeOuterDiagonals) {
            for (int[] direction : DIAGONAL_DIRECTIONS) {
                int sampledHeight = samplingContext.sample(
                    center.m_123341_() + (direction[0] * sampleRadius),
                    center.m_123343_() + (direction[1] * sampleRadius)
                );
                processedSamples++;
                if (sampledHeight >= seaLevel) {
                    drySampleCount++;
                    minDryHeight = Math.min(minDryHeight, sampledHeight);
                    maxDryHeight = Math.max(maxDryHeight, sampledHeight);
                }

                StructureSuitabilityResult earlyFailure = failIfImpossible(
                    sampleCount,
                    drySampleCount,
                    minDrySamples,
                    processedSamples,
                    coreSampleCount,
                    coreDrySampleCount,
                    minCoreDrySamples,
                    processedCoreSamples,
                    profile.maxHeightDelta(),
                    minDryHeight,
                    maxDryHeight,
                    centerFloor
                );
                if (earlyFailure != null) {
                    return earlyFailure;
                }
            }
        }

        // Every sample has passed its checks, so this spread is already within maxHeightDelta.
        int heightDelta = maxDryHeight - minDryHeight;
        return StructureSuitabilityResult.pass(
            sampleCount,
            drySampleCount,
            coreSampleCount,
            coreDrySampleCount,
            heightDelta,
            centerFloor
        );
    }

    // Returns a failure as soon as the remaining samples can no longer satisfy the profile, otherwise null.
    private static StructureSuitabilityResult failIfImpossible(
        int sampleCount,
        int drySampleCount,
        int minDrySamples,
        int processedSamples,
        int coreSampleCount,
        int coreDrySampleCount,
        int minCoreDrySamples,
        int processedCoreSamples,
        int maxHeightDelta,
        int minDryHeight,
        int maxDryHeight,
        int centerFloor
    ) {
        // Assumes every sample not yet taken comes back dry. Example: 13 samples, 10 needed, 5
        // processed with 2 dry gives 2 + 8 = 10, so sampling continues; one more wet sample gives
        // 2 + 7 = 9 < 10, and the result is dry_ratio.
        if (drySampleCount + (sampleCount - processedSamples) < minDrySamples) {
            return StructureSuitabilityResult.fail(
                "dry_ratio",
                sampleCount,
                drySampleCount,
                coreSampleCount,
                coreDrySampleCount,
                drySampleCount == 0 ? Integer.MAX_VALUE : maxDryHeight - minDryHeight,
                centerFloor
            );
        }

        // The same best-case test for the core. With 8 of 9 needed, two wet core samples cap the
        // total at 7 and fail.
        if (coreDrySampleCount + (coreSampleCount - processedCoreSamples) < minCoreDrySamples) {
            return StructureSuitabilityResult.fail(
                "core_dry_ratio",
                sampleCount,
                drySampleCount,
                coreSampleCount,
                coreDrySampleCount,
                drySampleCount == 0 ? Integer.MAX_VALUE : maxDryHeight - minDryHeight,
                centerFloor
            );
        }

        // The spread only grows as samples arrive, so once it is exceeded the spot cannot recover.
        // Example: dry heights 64 and 75 against maxHeightDelta 8 give 11 > 8. Because the checks
        // run in this order, the reason code names the first one that fails.
        if (drySampleCount > 0 && (maxDryHeight - minDryHeight) > maxHeightDelta) {
            return StructureSuitabilityResult.fail(
                "height_delta",
                sampleCount,
                drySampleCount,
                coreSampleCount,
                coreDrySampleCount,
                maxDryHeight - minDryHeight,
                centerFloor
            );
        }

        // Null tells the caller that success is still possible and sampling should go on.
        return null;
    }

    private static int requiredCount(double ratio, int sampleCount) {
        // Ratio 0 requires no samples and ratio 1 requires all of them; anything between is
        // rounded up, never down.
        return (int) Math.ceil(ratio * sampleCount);
    }

    private static HeightSampler createContextSampler(Structure.GenerationContext context) {
        // OCEAN_FLOOR_WG ignores fluids, so ocean columns report the seabed height and fall below
        // sea level, which is what makes them count as wet.
        return (x, z) -> context.f_226622_().m_223235_(
            x,
            z,
            Heightmap.Types.OCEAN_FLOOR_WG,
            context.f_226629_(),
            context.f_226624_()
        );
    }

    private static HeightSampler createLevelSampler(ServerLevel level) {
        // Uses the same heightmap type as the context sampler, but with the level's generator and
        // random state, so inspectPlacement sees heights from the same kind of query.
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        return (x, z) -> generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
    }

    private static ResourceLocation resolveStructureId(Structure structure, Structure.GenerationContext context) {
        // The structure registry comes from the context's registry access.
        Registry<Structure> structureRegistry = context.f_226621_().m_175515_(Registries.f_256944_);
        ResourceLocation structureId = structureRegistry.m_7981_(structure);
        // A structure with no registry key throws instead of being quietly allowed or blocked.
        if (structureId == null) {
            throw new IllegalStateException("Missing structure registry key for " + structure.getClass().getName());
        }
        return structureId;
    }

    /**
     * Lets the context-backed and level-backed height sources both be passed in as lambdas.
     */
    private interface HeightSampler {
        int sample(int x, int z);
    }

    /**
     * Pairs sea level with a sampler so that evaluatePlacement never depends on where either one
     * comes from.
     */
    private record SamplingContext(int seaLevel, HeightSampler sampler) {
        private int sample(int x, int z) {
            return sampler.sample(x, z);
        }
    }
}
