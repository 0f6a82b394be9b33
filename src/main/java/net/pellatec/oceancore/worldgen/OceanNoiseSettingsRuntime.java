/*
 * Rewrites the noise settings this mod recognises so that configured terrain values take effect:
 * sea level, island shape, beach and shelf width, coastline smoothing and ocean floor depth.
 * configureSettings rebuilds every router field with a RuntimeDensityVisitor. The visitor finds
 * target subtrees by the noise ids they reference and by structural checks from
 * DensityFunctionStructureHelper. It then wraps each match in add, multiply and clamp density
 * functions driven by how far the config differs from its defaults. Depth is adjusted first and
 * shared through DepthReference, and final density gets a coastal lift read from the adjusted
 * continents. Settings instances are recognised by registry key or by their continents signature,
 * and results are cached by identity in two synchronized sets; a thread-local flag turns off
 * random-state rewriting while a caller applies its own overrides.
 */
package net.pellatec.oceancore.worldgen;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.bootstrap.OceanCoreResourceKeys;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;
import net.pellatec.oceancore.config.OceanCoreConfigValues;
import net.pellatec.oceancore.worldgen.DensityFunctionStructureHelper.DensityFunctionSignature;

public final class OceanNoiseSettingsRuntime {
    /**
     * The four island and shoreline ids form the signature that marks a continents tree as this
     * mod's; the ocean floor id separates the floor bias subtree from the continents and shoreline
     * subtrees.
     */
    private static final ResourceLocation ISLAND_MACRO_NOISE = OceanCoreConstants.id("island_macro");
    private static final ResourceLocation ISLAND_SECONDARY_NOISE = OceanCoreConstants.id("island_secondary");
    private static final ResourceLocation ISLAND_SIZE_NOISE = OceanCoreConstants.id("island_size");
    private static final ResourceLocation SHORELINE_DETAIL_NOISE = OceanCoreConstants.id("shoreline_detail");
    private static final ResourceLocation OCEAN_FLOOR_NOISE = OceanCoreConstants.id("ocean_floor");
    /**
     * Tolerance for treating a derived delta or scale ratio as unchanged, so default config
     * returns the original function instead of a wrapped copy.
     */
    private static final double EPSILON = 1.0E-6;
    /**
     * Floor on coastline smoothing before it becomes a divisor, so a configured zero still gives a
     * finite ratio.
     */
    private static final double MIN_COASTLINE_SMOOTHING = 0.05;
    private static final double MIN_SHORELINE_VARIATION_SCALE = 0.35;
    private static final double MAX_SHORELINE_VARIATION_SCALE = 2.5;
    private static final double MIN_OCEAN_BIAS_SCALE = 0.15;
    private static final double MAX_OCEAN_BIAS_SCALE = 8.0;
    /**
     * Absolute floor-bias values between which deepOceanWeight ramps from 0 to 1; the range is
     * 0.25 - 0.012 = 0.238.
     */
    private static final double SHALLOW_OCEAN_BIAS_MAGNITUDE = 0.012;
    private static final double DEEP_OCEAN_BIAS_MAGNITUDE = 0.25;
    private static final double DEEP_OCEAN_BIAS_RANGE = DEEP_OCEAN_BIAS_MAGNITUDE - SHALLOW_OCEAN_BIAS_MAGNITUDE;
    private static final double MIN_SHELF_SCALE_DELTA = -0.3;
    private static final double MAX_SHELF_SCALE_DELTA = 0.5;
    /**
     * Continentalness where the coastal weight peaks at 1; it falls linearly to 0 at 0.18 either
     * side, that is at -0.27 and 0.09.
     */
    private static final double COASTAL_CONTINENTALNESS_CENTER = -0.09;
    private static final double COASTAL_CONTINENTALNESS_RADIUS = 0.18;
    private static final double MIN_BEACH_DELTA = -0.03;
    private static final double MAX_BEACH_DELTA = 0.10;
    /**
     * interiorWeight ramps from 0 at continentalness -0.02 to 1 at -0.02 + 0.28 = 0.26.
     */
    private static final double INTERIOR_LAND_ENTRY = -0.02;
    private static final double INTERIOR_LAND_RANGE = 0.28;
    private static final double MIN_HEIGHT_BIAS_DELTA = -0.12;
    private static final double MAX_HEIGHT_BIAS_DELTA = 0.18;
    /**
     * Per-unit multipliers that turn differences from the default config into density offsets; the
     * sea-level ones are per block.
     */
    private static final double HEIGHT_BIAS_DELTA_PER_LEVEL = 0.003;
    private static final double SEA_LEVEL_BEACH_DELTA_PER_LEVEL = 0.0025;
    private static final double SEA_LEVEL_HEIGHT_BIAS_DELTA_PER_LEVEL = 0.004;
    /**
     * Per block of sea level change, depth shifts by 1/128 and final density by 1/2048; raising
     * sea level by 16 shifts depth by 0.125 and lifts final density by 0.0078125.
     */
    private static final double DEPTH_SHIFT_PER_SEA_LEVEL = 0.0078125;
    private static final double FINAL_DENSITY_SHIFT_PER_SEA_LEVEL = 0.00048828125;
    /**
     * Process-wide guards against repeated logs: the flag lets the rebuild notice log once, and
     * each reference holds the last tuning summary so a line is written only when it changes.
     */
    private static final AtomicBoolean REGISTRY_REBUILD_LOGGED = new AtomicBoolean(false);
    private static final AtomicReference<String> LAST_LOGGED_OCEAN_TUNING = new AtomicReference<>("");
    private static final AtomicReference<String> LAST_LOGGED_CONTINENT_TUNING = new AtomicReference<>("");
    private static final AtomicReference<String> LAST_LOGGED_DEPTH_TUNING = new AtomicReference<>("");
    private static final AtomicReference<String> LAST_LOGGED_SHORELINE_TUNING = new AtomicReference<>("");
    /**
     * Identity-keyed caches of instances already classified, so equal but distinct copies are each
     * checked structurally once; they are synchronized because lookups can come from several
     * threads.
     */
    private static final Set<NoiseGeneratorSettings> TRACKED_OCEAN_CORE_SETTINGS =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private static final Set<NoiseGeneratorSettings> REJECTED_SETTINGS =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    /**
     * Per-thread flag set by markApplyingRandomStateOverrides and removed by
     * clearApplyingRandomStateOverrides; while it is true, shouldRewriteRandomState answers false.
     */
    private static final ThreadLocal<Boolean> APPLYING_RANDOM_STATE_OVERRIDES =
            ThreadLocal.withInitial(() -> false);

    private OceanNoiseSettingsRuntime() {
    }

    public static int configuredSeaLevel() {
        return OceanCoreCommonConfig.terrain().seaLevel();
    }

    /**
     * Checks the registry key first, then earlier identity results, and only then the structural
     * signature. The structural answer is cached in one of the two sets, so that check runs once
     * per instance. A holder not bound to the key still matches when its continents tree carries
     * all four island and shoreline noises, which covers instances rebuilt outside the registry.
     */
    public static boolean usesOceanCoreSettings(Holder<NoiseGeneratorSettings> settings) {
        if (settings.m_203565_(OceanCoreResourceKeys.OCEANIC_NOISE_SETTINGS)) {
            return true;
        }
        NoiseGeneratorSettings value = settings.m_203334_();
        if (TRACKED_OCEAN_CORE_SETTINGS.contains(value)) {
            return true;
        }
        if (REJECTED_SETTINGS.contains(value)) {
            return false;
        }
        if (isOceanCoreNoiseSettings(value)) {
            TRACKED_OCEAN_CORE_SETTINGS.add(value);
            return true;
        }
        REJECTED_SETTINGS.add(value);
        return false;
    }

    /**
     * Key-only check; unlike the holder overload it never inspects structure, so a rebuilt
     * instance under another key returns false here.
     */
    public static boolean usesOceanCoreSettings(ResourceKey<NoiseGeneratorSettings> settingsKey) {
        return OceanCoreResourceKeys.OCEANIC_NOISE_SETTINGS.equals(settingsKey);
    }

    /**
     * Records the instance even when the holder matched by key alone, since the holder overload
     * only adds to the tracked set on the structural path.
     */
    public static void trackOceanCoreSettings(Holder<NoiseGeneratorSettings> settings) {
        if (usesOceanCoreSettings(settings)) {
            TRACKED_OCEAN_CORE_SETTINGS.add(settings.m_203334_());
        }
    }

    /**
     * Returns false for the whole of a marked override pass on this thread, so the rewrite does
     * not trigger itself. Unlike usesOceanCoreSettings it skips the rejected set, so an untracked
     * instance is checked structurally on every call. A structural hit is logged once as a
     * registry rebuild and then tracked.
     */
    public static boolean shouldRewriteRandomState(NoiseGeneratorSettings settings) {
        if (Boolean.TRUE.equals(APPLYING_RANDOM_STATE_OVERRIDES.get())) {
            return false;
        }
        if (TRACKED_OCEAN_CORE_SETTINGS.contains(settings)) {
            return true;
        }
        if (isOceanCoreNoiseSettings(settings)) {
            logRegistryRebuildDetected();
            TRACKED_OCEAN_CORE_SETTINGS.add(settings);
            return true;
        }
        return false;
    }

    /**
     * Only the router's continents function is inspected.
     */
    private static boolean isOceanCoreNoiseSettings(NoiseGeneratorSettings settings) {
        DensityFunctionSignature signature = DensityFunctionStructureHelper.signature(settings.f_209353_().f_209386_());
        // Only check for noise *types* (ResourceLocation), not precise density function
        // structure.
        return signature.containsAll(
                ISLAND_MACRO_NOISE,
                ISLAND_SECONDARY_NOISE,
                ISLAND_SIZE_NOISE,
                SHORELINE_DETAIL_NOISE
        );
    }

    /**
     * compareAndSet lets exactly one caller write the notice, even when several threads detect a
     * rebuild at once.
     */
    private static void logRegistryRebuildDetected() {
        if (REGISTRY_REBUILD_LOGGED.compareAndSet(false, true)) {
            OceanCoreConstants.LOGGER.info(
                    "OceanCore detected a NoiseGeneratorSettings registry rebuild; using structural identification fallback for config overrides. Sinytra Connector present: {}.",
                    isSinytraConnectorPresent()
            );
        }
    }

    /**
     * Loads the named class without initialising it, only to report in the log whether that loader
     * is present.
     */
    private static boolean isSinytraConnectorPresent() {
        try {
            Class.forName("org.sinytra.connector.ConnectorEarlyLoader", false, OceanNoiseSettingsRuntime.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Pair with clearApplyingRandomStateOverrides on the same thread; otherwise the flag stays set
     * and later random-state rewrites on that thread are skipped. clear uses remove, so the thread
     * falls back to the initial false.
     */
    public static void markApplyingRandomStateOverrides() {
        APPLYING_RANDOM_STATE_OVERRIDES.set(true);
    }

    public static void clearApplyingRandomStateOverrides() {
        APPLYING_RANDOM_STATE_OVERRIDES.remove();
    }

    /**
     * Builds a picker with a fixed lava status at y -54 and a default-fluid status at sea level.
     * Positions below the lower of -54 and sea level get lava and all others get the fluid. With
     * sea level 63, lava starts below -54; with sea level -60, lava is picked only below -60.
     */
    public static Aquifer.FluidPicker createFluidPicker(BlockState defaultFluid, int seaLevel) {
        Aquifer.FluidStatus lava = new Aquifer.FluidStatus(-54, Blocks.f_49991_.m_49966_());
        Aquifer.FluidStatus water = new Aquifer.FluidStatus(seaLevel, defaultFluid);
        return (x, y, z) -> y < Math.min(-54, seaLevel) ? lava : water;
    }

    /**
     * Returns the settings with the configured sea level and a rebuilt router, or the same
     * instance when neither differs. The island-field flag is cleared first so the check after the
     * rebuild reflects only this pass, and the warning runs on both return paths. All other
     * components pass through unchanged in the record's constructor order.
     */
    public static NoiseGeneratorSettings configureSettings(
            NoiseGeneratorSettings settings,
            HolderGetter<NormalNoise.NoiseParameters> noiseGetter
    ) {
        OceanIslandFieldRuntime.OVERRIDE_APPLIED.set(false);
        int configuredSeaLevel = configuredSeaLevel();
        NoiseRouter configuredRouter = configureNoiseRouter(settings.f_209353_(), noiseGetter);
        if (configuredSeaLevel == settings.f_64444_() && configuredRouter.equals(settings.f_209353_())) {
            warnIfIslandFieldUnmatched();
            return settings;
        }

        warnIfIslandFieldUnmatched();
        return new NoiseGeneratorSettings(
                settings.f_64439_(),
                settings.f_64440_(),
                settings.f_64441_(),
                configuredRouter,
                settings.f_188871_(),
                settings.f_224370_(),
                configuredSeaLevel,
                settings.f_64445_(),
                settings.f_158533_(),
                settings.m_209369_(),
                settings.f_209354_()
        );
    }

    /**
     * Stays silent when an island-field override happened in this pass, or when island and sea
     * level config equal the defaults, since then there is nothing to apply. Group chance is a
     * double and compared within EPSILON; the other fields compare exactly.
     */
    private static void warnIfIslandFieldUnmatched() {
        if (OceanIslandFieldRuntime.OVERRIDE_APPLIED.get()) {
            return;
        }
        OceanCoreConfigValues.TerrainValues terrain = OceanCoreCommonConfig.terrain();
        OceanCoreConfigValues.TerrainValues defaults = OceanCoreConfigValues.defaults().terrain();
        if (terrain.islandSpacing() == defaults.islandSpacing()
                && terrain.islandMinRadius() == defaults.islandMinRadius()
                && terrain.islandMaxRadius() == defaults.islandMaxRadius()
                && Math.abs(terrain.islandGroupChance() - defaults.islandGroupChance()) < EPSILON
                && terrain.islandGroupMinCount() == defaults.islandGroupMinCount()
                && terrain.islandGroupMaxCount() == defaults.islandGroupMaxCount()
                && terrain.seaLevel() == defaults.seaLevel()) {
            return;
        }
        OceanCoreConstants.LOGGER.warn(
                "OceanCore island radius config was not applied — the base island field could not be matched in the density function tree. "
                        + "Current config: islandMinRadius={}, islandMaxRadius={}, islandSpacing={}. "
                        + "This may be caused by a mod or datapack interfering with worldgen registry resolution. "
                        + "Enable debugLogging in oceancore-common.toml for detailed matching diagnostics.",
                terrain.islandMinRadius(),
                terrain.islandMaxRadius(),
                terrain.islandSpacing()
        );
    }

    public static void logSeaLevelOverrideApplied(int seaLevel) {
        OceanCoreConstants.LOGGER.info(
                "Applying configured sea level {} to {} noise settings.",
                seaLevel,
                OceanCoreResourceKeys.OCEANIC_NOISE_SETTINGS.m_135782_()
        );
    }

    /**
     * Writes every terrain value on one line when debug logging is on; unlike the tuning logs, it
     * is not deduplicated.
     */
    public static void logTerrainRuntimeOverrides() {
        if (!OceanCoreCommonConfig.debugLogging()) {
            return;
        }

        OceanCoreConfigValues.TerrainValues terrain = OceanCoreCommonConfig.terrain();
        OceanCoreConstants.LOGGER.info(
                "Terrain runtime overrides: islandSpacing={}, islandMinRadius={}, islandMaxRadius={}, islandHeightBias={}, islandGroupChance={}, islandGroupMinCount={}, islandGroupMaxCount={}, coastlineSmoothing={}, beachWidth={}, underwaterShelfWidth={}, seaLevel={}, oceanFloorDepth={}, deepOceanDepthMultiplier={}",
                terrain.islandSpacing(),
                terrain.islandMinRadius(),
                terrain.islandMaxRadius(),
                terrain.islandHeightBias(),
                terrain.islandGroupChance(),
                terrain.islandGroupMinCount(),
                terrain.islandGroupMaxCount(),
                terrain.coastlineSmoothing(),
                terrain.beachWidth(),
                terrain.underwaterShelfWidth(),
                terrain.seaLevel(),
                terrain.oceanFloorDepth(),
                terrain.deepOceanDepthMultiplier()
        );
    }

    /**
     * Each tuning log is skipped without debug logging and otherwise written only when its
     * four-decimal summary differs from the last one written. getAndSet swaps in the new text
     * atomically, and the initial empty string makes the first call log.
     */
    private static void logOceanFloorRuntimeTuning(double baseScale, double deepOceanDelta, double shelfScaleDelta) {
        if (!OceanCoreCommonConfig.debugLogging()) {
            return;
        }

        String summary = String.format(
                Locale.ROOT,
                "Ocean floor runtime tuning: baseScale=%.4f, deepOceanDelta=%.4f, shelfScaleDelta=%.4f",
                baseScale,
                deepOceanDelta,
                shelfScaleDelta
        );
        if (!summary.equals(LAST_LOGGED_OCEAN_TUNING.getAndSet(summary))) {
            OceanCoreConstants.LOGGER.info(summary);
        }
    }

    /**
     * The beach line shows the manual part minus the sea-level part and the height line shows
     * their sum, matching the signs used in adjustContinents.
     */
    private static void logContinentsRuntimeTuning(
            double manualBeachDelta,
            double seaLevelBeachDelta,
            double manualHeightBiasDelta,
            double seaLevelHeightBiasDelta
    ) {
        if (!OceanCoreCommonConfig.debugLogging()) {
            return;
        }

        double beachDelta = manualBeachDelta - seaLevelBeachDelta;
        double heightBiasDelta = manualHeightBiasDelta + seaLevelHeightBiasDelta;
        String summary = String.format(
                Locale.ROOT,
                "Continents runtime tuning: manualBeachDelta=%.4f, seaLevelBeachDelta=%.4f, manualHeightBiasDelta=%.4f, seaLevelHeightBiasDelta=%.4f, beachDelta=%.4f, heightBiasDelta=%.4f",
                manualBeachDelta,
                seaLevelBeachDelta,
                manualHeightBiasDelta,
                seaLevelHeightBiasDelta,
                beachDelta,
                heightBiasDelta
        );
        if (!summary.equals(LAST_LOGGED_CONTINENT_TUNING.getAndSet(summary))) {
            OceanCoreConstants.LOGGER.info(summary);
        }
    }

    private static void logDepthRuntimeTuning(double seaLevelDepthShift) {
        if (!OceanCoreCommonConfig.debugLogging()) {
            return;
        }

        String summary = String.format(
                Locale.ROOT,
                "Depth runtime tuning: seaLevelDepthShift=%.4f",
                seaLevelDepthShift
        );
        if (!summary.equals(LAST_LOGGED_DEPTH_TUNING.getAndSet(summary))) {
            OceanCoreConstants.LOGGER.info(summary);
        }
    }

    private static void logShorelineRuntimeTuning(double variationScale) {
        if (!OceanCoreCommonConfig.debugLogging()) {
            return;
        }

        String summary = String.format(
                Locale.ROOT,
                "Shoreline runtime tuning: variationScale=%.4f",
                variationScale
        );
        if (!summary.equals(LAST_LOGGED_SHORELINE_TUNING.getAndSet(summary))) {
            OceanCoreConstants.LOGGER.info(summary);
        }
    }

    /**
     * Order matters: depth is adjusted first so DepthReference can hand the adjusted depth to
     * every field that reuses it. Continents is adjusted before final density because the coastal
     * lift reads the adjusted continents. Only the continents pass gets the noise getter, which
     * goes to the base island field adjustment.
     */
    private static NoiseRouter configureNoiseRouter(
            NoiseRouter router,
            HolderGetter<NormalNoise.NoiseParameters> noiseGetter
    ) {
        DensityFunction adjustedDepth = applyDepthOverrides(router.f_209388_());
        DepthReference depthReference = new DepthReference(router.f_209388_(), adjustedDepth);
        DensityFunction adjustedContinents = applyTerrainOverrides(router.f_209386_(), depthReference, noiseGetter);
        DensityFunction adjustedFinalDensity = applyFinalDensityOverrides(router.f_209391_(), depthReference, adjustedContinents);
        return new NoiseRouter(
                applyTerrainOverrides(router.f_209378_(), depthReference),
                applyTerrainOverrides(router.f_209379_(), depthReference),
                applyTerrainOverrides(router.f_209380_(), depthReference),
                applyTerrainOverrides(router.f_209381_(), depthReference),
                applyTerrainOverrides(router.f_209384_(), depthReference),
                applyTerrainOverrides(router.f_224392_(), depthReference),
                adjustedContinents,
                applyTerrainOverrides(router.f_209387_(), depthReference),
                adjustedDepth,
                applyTerrainOverrides(router.f_209389_(), depthReference),
                applyTerrainOverrides(router.f_209390_(), depthReference),
                adjustedFinalDensity,
                applyTerrainOverrides(router.f_209392_(), depthReference),
                applyTerrainOverrides(router.f_209393_(), depthReference),
                applyTerrainOverrides(router.f_209394_(), depthReference)
        );
    }

    private static DensityFunction applyTerrainOverrides(DensityFunction function) {
        return applyTerrainOverrides(function, null, null);
    }

    private static DensityFunction applyTerrainOverrides(DensityFunction function, DepthReference depthReference) {
        return applyTerrainOverrides(function, depthReference, null);
    }

    /**
     * Reads config and defaults fresh on each call and maps the tree with a new visitor, so the
     * signature cache and near-miss flag last for one field only.
     */
    private static DensityFunction applyTerrainOverrides(
            DensityFunction function,
            DepthReference depthReference,
            HolderGetter<NormalNoise.NoiseParameters> noiseGetter
    ) {
        OceanCoreConfigValues.TerrainValues terrain = OceanCoreCommonConfig.terrain();
        OceanCoreConfigValues.TerrainValues defaults = OceanCoreConfigValues.defaults().terrain();
        return function.m_207456_(new RuntimeDensityVisitor(terrain, defaults, depthReference, noiseGetter));
    }

    /**
     * Runs without a DepthReference, because depth itself is the function being replaced. It adds
     * (seaLevel - default) / 128, so a sea level 8 blocks above default adds 0.0625. Within
     * EPSILON, the visited function is returned unwrapped and nothing is logged.
     */
    private static DensityFunction applyDepthOverrides(DensityFunction function) {
        DensityFunction adjusted = applyTerrainOverrides(function);
        OceanCoreConfigValues.TerrainValues terrain = OceanCoreCommonConfig.terrain();
        OceanCoreConfigValues.TerrainValues defaults = OceanCoreConfigValues.defaults().terrain();
        double seaLevelDepthShift = (terrain.seaLevel() - defaults.seaLevel()) * DEPTH_SHIFT_PER_SEA_LEVEL;
        if (Math.abs(seaLevelDepthShift) < EPSILON) {
            return adjusted;
        }

        logDepthRuntimeTuning(seaLevelDepthShift);
        return DensityFunctions.m_208293_(adjusted, DensityFunctions.m_208264_(seaLevelDepthShift));
    }

    /**
     * Adds finalDensityShift times a coastal weight, so the lift applies fully at adjusted
     * continentalness -0.09 and fades to nothing at -0.27 and 0.09. With sea level 16 above
     * default the shift is 0.0078125; at continentalness 0.0 the weight is 1 - 0.09/0.18 = 0.5,
     * giving 0.00390625.
     */
    private static DensityFunction applyFinalDensityOverrides(
            DensityFunction function,
            DepthReference depthReference,
            DensityFunction adjustedContinents
    ) {
        DensityFunction adjusted = applyTerrainOverrides(function, depthReference);
        OceanCoreConfigValues.TerrainValues terrain = OceanCoreCommonConfig.terrain();
        OceanCoreConfigValues.TerrainValues defaults = OceanCoreConfigValues.defaults().terrain();
        double finalDensityShift = (terrain.seaLevel() - defaults.seaLevel()) * FINAL_DENSITY_SHIFT_PER_SEA_LEVEL;
        if (Math.abs(finalDensityShift) < EPSILON) {
            return adjusted;
        }

        // Weight is 1 - clamp(|c + 0.09|, 0, 0.18) / 0.18, kept in [0, 1].
        DensityFunction coastalLiftWeight = DensityFunctions.m_208293_(
                DensityFunctions.m_208264_(1.0),
                DensityFunctions.m_208363_(
                        DensityFunctions.m_208264_(-1.0 / COASTAL_CONTINENTALNESS_RADIUS),
                        DensityFunctions.m_208293_(
                                adjustedContinents,
                                DensityFunctions.m_208264_(-COASTAL_CONTINENTALNESS_CENTER)
                        ).m_208229_().m_208220_(0.0, COASTAL_CONTINENTALNESS_RADIUS)
                )
        ).m_208220_(0.0, 1.0);

        DensityFunction coastalLift = DensityFunctions.m_208363_(
                DensityFunctions.m_208264_(finalDensityShift),
                coastalLiftWeight
        );
        return DensityFunctions.m_208293_(adjusted, coastalLift);
    }

    /**
     * Keeps the router's original depth function and its unwrapped root so the visitor can swap
     * any occurrence of either for the adjusted depth.
     */
    private record DepthReference(DensityFunction original, DensityFunction originalRoot, DensityFunction adjusted) {
        private DepthReference(DensityFunction original, DensityFunction adjusted) {
            this(original, DensityFunctionStructureHelper.unwrapDelegates(original), adjusted);
        }

        /**
         * Matches by identity of the function or of its unwrapped root, so an equal but separately
         * built function is not replaced.
         */
        private boolean matches(DensityFunction function) {
            return function == original || DensityFunctionStructureHelper.unwrapDelegates(function) == originalRoot;
        }
    }

    /**
     * Visits each node of one router field and applies the first rule that matches, in this order:
     * depth substitution, base island field, shoreline variation, continents, ocean floor bias.
     * Any other node is returned unchanged. Signatures are cached by identity for the traversal,
     * and at most one near-miss line is logged per visitor.
     */
    private static final class RuntimeDensityVisitor implements DensityFunction.Visitor {
        private final OceanCoreConfigValues.TerrainValues terrain;
        private final OceanCoreConfigValues.TerrainValues defaults;
        private final DepthReference depthReference;
        private final HolderGetter<NormalNoise.NoiseParameters> noiseGetter;
        private final Map<DensityFunction, DensityFunctionSignature> signatures = new IdentityHashMap<>();
        private boolean nearMissLogged;

        private RuntimeDensityVisitor(
                OceanCoreConfigValues.TerrainValues terrain,
                OceanCoreConfigValues.TerrainValues defaults,
                DepthReference depthReference,
                HolderGetter<NormalNoise.NoiseParameters> noiseGetter
        ) {
            this.terrain = terrain;
            this.defaults = defaults;
            this.depthReference = depthReference;
            this.noiseGetter = noiseGetter;
        }

        /**
         * Depth substitution runs first so no later rule rewrites a depth occurrence; the
         * near-miss log runs only after the island field check has failed.
         */
        @Override
        public DensityFunction m_214017_(DensityFunction function) {
        if (depthReference != null && depthReference.matches(function)) {
            return depthReference.adjusted();
        }

        DensityFunctionSignature signature = signature(function);

        if (OceanIslandFieldRuntime.matchesBaseIslandField(function, signature)) {
            return OceanIslandFieldRuntime.adjustBaseIslandField(function, terrain, defaults, noiseGetter);
        }

        logNearMissIfApplicable(function, signature);

        if (matchesShorelineVariation(function, signature)) {
            return adjustShorelineVariation(function);
        }

        if (matchesContinents(function, signature)) {
            return adjustContinents(function);
        }

        if (matchesOceanFloorBias(function, signature)) {
            return adjustOceanFloorBias(function);
        }

            return function;
        }

        /**
         * In debug mode, logs the first non-spline node that carries the island macro noise but
         * was not taken as the base island field. The line includes its signature, the root
         * operation and whether the root adds -0.88, which helps explain why the match failed.
         */
        private void logNearMissIfApplicable(DensityFunction function, DensityFunctionSignature signature) {
            if (nearMissLogged || !OceanCoreCommonConfig.debugLogging()) {
                return;
            }
            if (!signature.contains(ISLAND_MACRO_NOISE)) {
                return;
            }
            if (DensityFunctionStructureHelper.isSplineRoot(function)) {
                return;
            }
            nearMissLogged = true;
            boolean hasAll = signature.containsAll(ISLAND_MACRO_NOISE, ISLAND_SECONDARY_NOISE, ISLAND_SIZE_NOISE);
            boolean hasOnlyThree = signature.containsOnly(ISLAND_MACRO_NOISE, ISLAND_SECONDARY_NOISE, ISLAND_SIZE_NOISE);
            boolean baselineCheck = DensityFunctionStructureHelper.rootHasBinaryConstant(function, "ADD", -0.88, EPSILON);
            OceanCoreConstants.LOGGER.info(
                    "Density function near-miss for island field match: class={}, signatureSize={}, signature=[{}], containsAll={}, containsOnly={}, rootType={}, baselineCheck={}",
                    DensityFunctionStructureHelper.unwrapDelegates(function).getClass().getSimpleName(),
                    signature.size(),
                    signature,
                    hasAll,
                    hasOnlyThree,
                    DensityFunctionStructureHelper.rootBinaryType(function).orElse("none"),
                    baselineCheck
            );
        }

        /**
         * computeIfAbsent keeps one signature per node instance per traversal, so shared subtrees
         * are analysed once.
         */
        private DensityFunctionSignature signature(DensityFunction function) {
            return signatures.computeIfAbsent(function, DensityFunctionStructureHelper::signature);
        }

        /**
         * Continents is the spline root carrying all four island and shoreline noises without the
         * ocean floor noise; the spline check keeps this disjoint from the shoreline match.
         */
        private boolean matchesContinents(DensityFunction function, DensityFunctionSignature signature) {
        return DensityFunctionStructureHelper.isSplineRoot(function)
                && signature.containsAll(
                ISLAND_MACRO_NOISE,
                ISLAND_SECONDARY_NOISE,
                ISLAND_SIZE_NOISE,
                SHORELINE_DETAIL_NOISE
        )
                && !signature.contains(OCEAN_FLOOR_NOISE);
        }

        /**
         * Shoreline variation is the non-spline node with the same four noises whose root
         * multiplies by 0.07, within EPSILON.
         */
        private boolean matchesShorelineVariation(DensityFunction function, DensityFunctionSignature signature) {
            return !DensityFunctionStructureHelper.isSplineRoot(function)
                    && signature.containsAll(
                    ISLAND_MACRO_NOISE,
                    ISLAND_SECONDARY_NOISE,
                    ISLAND_SIZE_NOISE,
                    SHORELINE_DETAIL_NOISE
            )
                    && !signature.contains(OCEAN_FLOOR_NOISE)
                    && DensityFunctionStructureHelper.rootHasBinaryConstant(function, "MUL", 0.07, EPSILON);
        }

        /**
         * Ocean floor bias is a non-spline add node over the ocean floor noise with an immediate
         * child that multiplies by 0.045.
         */
        private boolean matchesOceanFloorBias(DensityFunction function, DensityFunctionSignature signature) {
        return !DensityFunctionStructureHelper.isSplineRoot(function)
                && signature.contains(OCEAN_FLOOR_NOISE)
                && DensityFunctionStructureHelper.rootBinaryType(function).filter("ADD"::equals).isPresent()
                && DensityFunctionStructureHelper.rootHasImmediateChildBinaryConstant(function, "MUL", 0.045, EPSILON);
        }

        /**
         * Multiplies the bias by a scale clamped to [0.15, 8]: baseScale, plus deepOceanDelta
         * weighted toward strong bias, minus shelfScaleDelta weighted toward weak bias. Take floor
         * depth at twice default, a multiplier 1.5 times default and a shelf 48 wider. Where
         * |bias| is at least 0.25 the scale is 2 + 0.5 = 2.5; where |bias| is at most 0.012 it is
         * 2 - 0.5 = 1.5.
         */
        private DensityFunction adjustOceanFloorBias(DensityFunction original) {
        // The cast keeps the ratio fractional, and the clamp holds it in bounds, so a depth ten
        // times default still gives 8.
        double baseScale = Mth.m_14008_(
                terrain.oceanFloorDepth() / (double) defaults.oceanFloorDepth(),
                MIN_OCEAN_BIAS_SCALE,
                MAX_OCEAN_BIAS_SCALE
        );
        double deepOceanDelta = terrain.deepOceanDepthMultiplier() / defaults.deepOceanDepthMultiplier() - 1.0;

        if (Math.abs(baseScale - 1.0D) < EPSILON && Math.abs(deepOceanDelta) < EPSILON) {
            return original;
        }

        DensityFunction scale = DensityFunctions.m_208264_(baseScale);
        // deepOceanWeight = clamp(|bias| - 0.012, 0, 0.238) / 0.238; a bias of 0.131 gives 0.5.
        DensityFunction deepOceanWeight = DensityFunctions.m_208363_(
                DensityFunctions.m_208264_(1.0 / DEEP_OCEAN_BIAS_RANGE),
                DensityFunctions.m_208293_(
                        original.m_208229_(),
                        DensityFunctions.m_208264_(-SHALLOW_OCEAN_BIAS_MAGNITUDE)
                ).m_208220_(0.0, DEEP_OCEAN_BIAS_RANGE)
        );
        // Complement of deepOceanWeight, so the shelf term applies where the bias is weak.
        DensityFunction coastalShelfWeight = DensityFunctions.m_208293_(
                DensityFunctions.m_208264_(1.0),
                DensityFunctions.m_208363_(
                        DensityFunctions.m_208264_(-1.0),
                        deepOceanWeight
                )
        ).m_208220_(0.0, 1.0);

        // Terms are added only when non-negligible, keeping unused weights out of the tree.
        if (Math.abs(deepOceanDelta) >= EPSILON) {
            scale = DensityFunctions.m_208293_(scale, DensityFunctions.m_208363_(DensityFunctions.m_208264_(deepOceanDelta), deepOceanWeight));
        }

        // Each 96 blocks of extra shelf width removes 1.0 from the scale where the bias is weak,
        // held to [-0.3, 0.5]; a shelf 96 blocks wider hits the 0.5 cap.
        double shelfScaleDelta = Mth.m_14008_(
                (terrain.underwaterShelfWidth() - defaults.underwaterShelfWidth()) / 96.0,
                MIN_SHELF_SCALE_DELTA,
                MAX_SHELF_SCALE_DELTA
        );
        if (Math.abs(shelfScaleDelta) >= EPSILON) {
            scale = DensityFunctions.m_208293_(scale, DensityFunctions.m_208363_(DensityFunctions.m_208264_(-shelfScaleDelta), coastalShelfWeight));
        }

        // The final clamp keeps the combined scale in the same bounds as baseScale.
        scale = scale.m_208220_(MIN_OCEAN_BIAS_SCALE, MAX_OCEAN_BIAS_SCALE);
        OceanNoiseSettingsRuntime.logOceanFloorRuntimeTuning(baseScale, deepOceanDelta, shelfScaleDelta);
        return DensityFunctions.m_208363_(original, scale);
        }

        /**
         * Shifts continentalness down near the coast by beachDelta and up inland by
         * heightBiasDelta, clamping each part alone and again after combining. Beach width 40 over
         * default gives 0.05, sea level 10 over gives 0.025 beach and 0.04 height, and height bias
         * 10 over gives 0.03. So beachDelta is 0.025 and heightBiasDelta is 0.07.
         */
        private DensityFunction adjustContinents(DensityFunction original) {
        int seaLevelDelta = terrain.seaLevel() - defaults.seaLevel();
        double manualBeachDelta = Mth.m_14008_(
                (terrain.beachWidth() - defaults.beachWidth()) * 0.00125D,
                MIN_BEACH_DELTA,
                MAX_BEACH_DELTA
        );
        double seaLevelBeachDelta = Mth.m_14008_(
                seaLevelDelta * SEA_LEVEL_BEACH_DELTA_PER_LEVEL,
                MIN_BEACH_DELTA,
                MAX_BEACH_DELTA
        );
        double beachDelta = Mth.m_14008_(manualBeachDelta - seaLevelBeachDelta, MIN_BEACH_DELTA, MAX_BEACH_DELTA);

        double manualHeightBiasDelta = Mth.m_14008_(
                (terrain.islandHeightBias() - defaults.islandHeightBias()) * HEIGHT_BIAS_DELTA_PER_LEVEL,
                MIN_HEIGHT_BIAS_DELTA,
                MAX_HEIGHT_BIAS_DELTA
        );
        double seaLevelHeightBiasDelta = Mth.m_14008_(
                seaLevelDelta * SEA_LEVEL_HEIGHT_BIAS_DELTA_PER_LEVEL,
                MIN_HEIGHT_BIAS_DELTA,
                MAX_HEIGHT_BIAS_DELTA
        );
        double heightBiasDelta = Mth.m_14008_(
                manualHeightBiasDelta + seaLevelHeightBiasDelta,
                MIN_HEIGHT_BIAS_DELTA,
                MAX_HEIGHT_BIAS_DELTA
        );
        // With default config this returns the original without logging.
        if (Math.abs(beachDelta) < EPSILON && Math.abs(heightBiasDelta) < EPSILON) {
            return original;
        }

        OceanNoiseSettingsRuntime.logContinentsRuntimeTuning(
                manualBeachDelta,
                seaLevelBeachDelta,
                manualHeightBiasDelta,
                seaLevelHeightBiasDelta
        );

        // Same coastal ramp as in final density, centred on -0.09 with radius 0.18, but computed
        // from the unadjusted continents.
        DensityFunction coastalWeight = DensityFunctions.m_208293_(
                DensityFunctions.m_208264_(1.0),
                DensityFunctions.m_208363_(
                        DensityFunctions.m_208264_(-1.0 / COASTAL_CONTINENTALNESS_RADIUS),
                        DensityFunctions.m_208293_(
                                original,
                                DensityFunctions.m_208264_(-COASTAL_CONTINENTALNESS_CENTER)
                        ).m_208229_().m_208220_(0.0, COASTAL_CONTINENTALNESS_RADIUS)
                )
        ).m_208220_(0.0, 1.0);

        // The beach shift goes in first, and interiorWeight then reads the beach-shifted value.
        DensityFunction adjusted = original;
        if (Math.abs(beachDelta) >= EPSILON) {
            adjusted = DensityFunctions.m_208293_(adjusted, DensityFunctions.m_208363_(DensityFunctions.m_208264_(-beachDelta), coastalWeight));
        }
        if (Math.abs(heightBiasDelta) >= EPSILON) {
            // interiorWeight = clamp(c + 0.02, 0, 0.28) / 0.28 on the beach-shifted value: 0.12
            // gives 0.5, from 0.26 up it is 1, and at or below -0.02 it is 0.
            DensityFunction interiorWeight = DensityFunctions.m_208363_(
                    DensityFunctions.m_208264_(1.0 / INTERIOR_LAND_RANGE),
                    DensityFunctions.m_208293_(
                            adjusted,
                            DensityFunctions.m_208264_(-INTERIOR_LAND_ENTRY)
                    ).m_208220_(0.0, INTERIOR_LAND_RANGE)
            );
            adjusted = DensityFunctions.m_208293_(adjusted, DensityFunctions.m_208363_(DensityFunctions.m_208264_(heightBiasDelta), interiorWeight));
        }

        return adjusted;
        }

        /**
         * Scales the shoreline variation by default smoothing over configured smoothing, both
         * floored at 0.05, with the ratio held in [0.35, 2.5]. With a default of 0.5, a configured
         * 1.0 gives 0.5. A configured 0 counts as 0.05, which gives 10 and is capped at 2.5.
         */
        private DensityFunction adjustShorelineVariation(DensityFunction original) {
        double effectiveSmoothing = Math.max(terrain.coastlineSmoothing(), MIN_COASTLINE_SMOOTHING);
        double defaultSmoothing = Math.max(defaults.coastlineSmoothing(), MIN_COASTLINE_SMOOTHING);
        double variationScale = Mth.m_14008_(defaultSmoothing / effectiveSmoothing, MIN_SHORELINE_VARIATION_SCALE, MAX_SHORELINE_VARIATION_SCALE);
        if (Math.abs(variationScale - 1.0D) < EPSILON) {
            return original;
        }

        OceanNoiseSettingsRuntime.logShorelineRuntimeTuning(variationScale);
        return DensityFunctions.m_208363_(DensityFunctions.m_208264_(variationScale), original);
        }
    }
}
