/*
 * Rebuilds the island base density function so that runtime terrain settings can reshape an island
 * layout that is otherwise fixed. adjustBaseIslandField first tries to pull the three island noise
 * components (shifts, horizontal scale, noise holder) out of the existing function tree. If that
 * fails, it rebuilds them from the noise registry. It then derives a tuning from the
 * configured-versus-default ratios and composes a new function from a baseline plus three weighted
 * noise terms. matchesBaseIslandField recognises the packaged field by its root constant and its
 * noise scales. Shared atomic flags make each warning appear at most once per process, and
 * OVERRIDE_APPLIED records that an override was built.
 */
package net.pellatec.oceancore.worldgen;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;
import net.pellatec.oceancore.config.OceanCoreConfigValues;

final class OceanIslandFieldRuntime {
    /**
     * EPSILON is the tolerance for the root baseline constant, the island group chance and a
     * near-zero archipelago strength; SCALE_EPSILON is the separate tolerance for horizontal noise
     * scales.
     */
    private static final double EPSILON = 1.0E-6D;
    private static final double SCALE_EPSILON = 1.0E-4D;
    /**
     * These three ids serve two purposes: they locate the noises inside an existing tree and they
     * form the registry keys when the components have to be rebuilt.
     */
    private static final ResourceLocation ISLAND_MACRO_NOISE = OceanCoreConstants.id("island_macro");
    private static final ResourceLocation ISLAND_SECONDARY_NOISE = OceanCoreConstants.id("island_secondary");
    private static final ResourceLocation ISLAND_SIZE_NOISE = OceanCoreConstants.id("island_size");
    /**
     * DEFAULT_BASELINE is both the constant a tree's root must carry to be recognised and the
     * starting value from which the tuned baseline is offset.
     */
    private static final double DEFAULT_BASELINE = -0.88D;
    private static final double DEFAULT_MACRO_AMPLITUDE = 0.82D;
    private static final double DEFAULT_SECONDARY_AMPLITUDE = 0.12D;
    private static final double DEFAULT_SIZE_AMPLITUDE = 0.32D;
    /**
     * The default scales are what matching requires and what a rebuilt component stores; tuning
     * multiplies each component's own scale rather than these constants directly.
     */
    private static final double DEFAULT_MACRO_SCALE = 0.18D;
    private static final double DEFAULT_SECONDARY_SCALE = 0.26D;
    private static final double DEFAULT_SIZE_SCALE = 0.09D;
    private static final double MIN_BASELINE = -1.02D;
    private static final double MAX_BASELINE = -0.62D;
    private static final double MIN_MACRO_SCALE_FACTOR = 0.35D;
    private static final double MAX_MACRO_SCALE_FACTOR = 2.6D;
    private static final double MIN_SIZE_SCALE_FACTOR = 0.4D;
    private static final double MAX_SIZE_SCALE_FACTOR = 2.2D;
    private static final double MIN_SECONDARY_SCALE_FACTOR = 0.45D;
    private static final double MAX_SECONDARY_SCALE_FACTOR = 3.0D;
    private static final double MIN_MACRO_AMPLITUDE_FACTOR = 0.68D;
    private static final double MAX_MACRO_AMPLITUDE_FACTOR = 1.18D;
    private static final double MIN_SIZE_AMPLITUDE_FACTOR = 0.55D;
    private static final double MAX_SIZE_AMPLITUDE_FACTOR = 1.45D;
    private static final double MIN_SECONDARY_AMPLITUDE_FACTOR = 0.35D;
    private static final double MAX_SECONDARY_AMPLITUDE_FACTOR = 1.9D;
    /**
     * The sea-level constants act per level of difference from the default sea level. For example,
     * +10 levels adds 0.1 to the raw baseline, 0.04 to the raw baseline cap offset, and gives a
     * raw positive amplitude factor of 1.025.
     */
    private static final double SEA_LEVEL_BASELINE_SHIFT_PER_LEVEL = 0.01D;
    private static final double SEA_LEVEL_BASELINE_CAP_DELTA_PER_LEVEL = 0.004D;
    private static final double MIN_SEA_LEVEL_BASELINE_CAP_DELTA = -0.1D;
    private static final double MAX_SEA_LEVEL_BASELINE_CAP_DELTA = 0.24D;
    private static final double SEA_LEVEL_POSITIVE_AMPLITUDE_FACTOR_PER_LEVEL = 0.0025D;
    private static final double MIN_SEA_LEVEL_POSITIVE_AMPLITUDE_FACTOR = 0.72D;
    private static final double MAX_SEA_LEVEL_POSITIVE_AMPLITUDE_FACTOR = 1.22D;
    /**
     * compareAndSet on each flag lets only the first caller through, so each warning is written at
     * most once even when several threads hit it.
     */
    private static final AtomicBoolean EXTRACTION_WARNING_LOGGED = new AtomicBoolean(false);
    private static final AtomicBoolean RELAXED_MATCH_LOGGED = new AtomicBoolean(false);
    private static final AtomicBoolean STRUCTURAL_FALLBACK_LOGGED = new AtomicBoolean(false);
    /**
     * This flag is set only after usable components exist and is never cleared in this class; it
     * is package-visible so other code can read it.
     */
    static final AtomicBoolean OVERRIDE_APPLIED = new AtomicBoolean(false);
    /**
     * The initial empty value can never equal a formatted summary, so the first tuning summary is
     * always eligible for logging.
     */
    private static final AtomicReference<String> LAST_LOGGED_TUNING = new AtomicReference<>("");

    private OceanIslandFieldRuntime() {
    }

    /**
     * Returns either the untouched original or a newly composed function; the original tree is
     * only read, never altered.
     */
    static DensityFunction adjustBaseIslandField(
            DensityFunction original,
            OceanCoreConfigValues.TerrainValues terrain,
            OceanCoreConfigValues.TerrainValues defaults,
            HolderGetter<NormalNoise.NoiseParameters> noiseGetter) {
        // When all six layout controls and the sea level match the defaults, nothing is extracted,
        // the override flag stays unset and the packaged function is used as is.
        if (usesDefaultLayoutControls(terrain, defaults) && terrain.seaLevel() == defaults.seaLevel()) {
            return original;
        }

        // Extraction from the tree is preferred because it keeps the tree's own shifts and scales;
        // registry reconstruction is the fallback, and if both fail the original is returned after
        // a single warning.
        Optional<IslandFieldComponents> components = IslandFieldExtractor.extract(original);

        if (components.isEmpty()) {
            components = reconstructComponents(original, noiseGetter);
            if (components.isEmpty()) {
                logExtractionFailureOnce(original);
                return original;
            }
        }

        // The flag is set before the tuning is computed, and only on the path where components are
        // available.
        OVERRIDE_APPLIED.set(true);
        IslandFieldTuning tuning = IslandFieldTuning.from(terrain, defaults, components.get());
        logTuning(tuning);

        // baseline + scaled macro, secondary and size noise terms
        DensityFunction rebuilt = DensityFunctions.m_208293_(
                DensityFunctions.m_208264_(tuning.baseline()),
                DensityFunctions.m_208293_(
                        DensityFunctions.m_208363_(
                                DensityFunctions.m_208264_(tuning.macroAmplitude()),
                                positiveNoise(components.get().macro(), tuning.macroScale())),
                        DensityFunctions.m_208293_(
                                DensityFunctions.m_208363_(
                                        DensityFunctions.m_208264_(tuning.secondaryAmplitude()),
                                        negativeNoise(components.get().secondary(), tuning.secondaryScale())),
                                DensityFunctions.m_208363_(
                                        DensityFunctions.m_208264_(tuning.sizeAmplitude()),
                                        positiveNoise(components.get().size(), tuning.sizeScale())))));
        return DensityFunctions.m_208361_(DensityFunctions.m_208373_(rebuilt));
    }

    /**
     * The root must be a binary ADD whose constant lies within EPSILON of -0.88. If all three
     * island noise ids appear in the signature, their scales are checked; otherwise the check
     * falls back to counting scales alone.
     */
    static boolean matchesBaseIslandField(
            DensityFunction function,
            DensityFunctionStructureHelper.DensityFunctionSignature signature) {
        if (!DensityFunctionStructureHelper.rootHasBinaryConstant(
                function, "ADD", DEFAULT_BASELINE, EPSILON)) {
            return false;
        }

        boolean hasAllIslandNoises = signature.containsAll(
                ISLAND_MACRO_NOISE, ISLAND_SECONDARY_NOISE, ISLAND_SIZE_NOISE);

        if (hasAllIslandNoises) {
            return matchShiftedNoiseScales(function, signature);
        }

        return matchByStructuralFallback(function);
    }

    /**
     * All three noises must be found and each scale must lie within 1e-4 of its default: for
     * example, a macro scale of 0.18005 passes while 0.1802 fails.
     */
    private static boolean matchShiftedNoiseScales(
            DensityFunction function,
            DensityFunctionStructureHelper.DensityFunctionSignature signature) {
        Optional<DensityFunctionStructureHelper.ShiftedNoiseInfo> macro =
                DensityFunctionStructureHelper.findShiftedNoise(function, ISLAND_MACRO_NOISE);
        Optional<DensityFunctionStructureHelper.ShiftedNoiseInfo> secondary =
                DensityFunctionStructureHelper.findShiftedNoise(function, ISLAND_SECONDARY_NOISE);
        Optional<DensityFunctionStructureHelper.ShiftedNoiseInfo> size =
                DensityFunctionStructureHelper.findShiftedNoise(function, ISLAND_SIZE_NOISE);

        boolean scalesMatch = macro
                .filter(info -> Math.abs(info.xzScale() - DEFAULT_MACRO_SCALE) < SCALE_EPSILON)
                .isPresent()
                && secondary
                .filter(info -> Math.abs(info.xzScale() - DEFAULT_SECONDARY_SCALE) < SCALE_EPSILON)
                .isPresent()
                && size
                .filter(info -> Math.abs(info.xzScale() - DEFAULT_SIZE_SCALE) < SCALE_EPSILON)
                .isPresent();

        if (!scalesMatch) {
            return false;
        }

        // Extra noise ids in the signature do not reject the match; they only trigger the one-time
        // relaxed-match warning.
        if (!signature.containsOnly(ISLAND_MACRO_NOISE, ISLAND_SECONDARY_NOISE, ISLAND_SIZE_NOISE)) {
            logRelaxedMatchOnce(signature);
        }

        return true;
    }

    /**
     * Used when noise ids cannot be read from the signature. The tree is accepted if the helper
     * counts at least three shifted noises matching the default scale list.
     */
    private static boolean matchByStructuralFallback(DensityFunction function) {
        int matched = DensityFunctionStructureHelper.countShiftedNoisesWithScales(
                function,
                new double[]{DEFAULT_MACRO_SCALE, DEFAULT_SECONDARY_SCALE, DEFAULT_SIZE_SCALE},
                SCALE_EPSILON);

        if (matched < 3) {
            return false;
        }

        logStructuralFallbackOnce();
        return true;
    }

    private static void logRelaxedMatchOnce(
            DensityFunctionStructureHelper.DensityFunctionSignature signature) {
        if (!RELAXED_MATCH_LOGGED.compareAndSet(false, true)) {
            return;
        }

        OceanCoreConstants.LOGGER.warn(
                "OceanCore island field matched via relaxed signature check. Signature contained {} noise IDs: [{}]. "
                        + "This is likely caused by a worldgen-modifying datapack or mod affecting registry resolution.",
                signature.size(), signature);
    }

    private static void logStructuralFallbackOnce() {
        if (!STRUCTURAL_FALLBACK_LOGGED.compareAndSet(false, true)) {
            return;
        }

        OceanCoreConstants.LOGGER.warn(
                "OceanCore island field matched via structural fallback (noise IDs could not be resolved from registry). "
                        + "This may indicate a registry rebuild stripped Holder keys. Island radius config should still apply correctly.");
    }

    /**
     * Five controls are compared exactly; group chance is a double, so it is compared within
     * EPSILON. Sea level is checked by the caller, not here.
     */
    private static boolean usesDefaultLayoutControls(
            OceanCoreConfigValues.TerrainValues terrain,
            OceanCoreConfigValues.TerrainValues defaults
    ) {
        return terrain.islandSpacing() == defaults.islandSpacing()
                && terrain.islandMinRadius() == defaults.islandMinRadius()
                && terrain.islandMaxRadius() == defaults.islandMaxRadius()
                && Math.abs(terrain.islandGroupChance() - defaults.islandGroupChance()) < EPSILON
                && terrain.islandGroupMinCount() == defaults.islandGroupMinCount()
                && terrain.islandGroupMaxCount() == defaults.islandGroupMaxCount();
    }

    /**
     * Builds the shifted noise from the component's own shifts and noise at the given scale, then
     * passes it with DensityFunctions.m_208263_() to m_208382_; the macro and size terms are built
     * this way.
     */
    private static DensityFunction positiveNoise(IslandNoiseComponent component, double xzScale) {
        return DensityFunctions.m_208382_(
                DensityFunctions.m_208263_(),
                DensityFunctions.m_208296_(
                        component.shiftX(),
                        component.shiftZ(),
                        xzScale,
                        component.noise()));
    }

    /**
     * Identical to positiveNoise except that the outer call is m_208375_; only the secondary term
     * is built this way.
     */
    private static DensityFunction negativeNoise(IslandNoiseComponent component, double xzScale) {
        return DensityFunctions.m_208375_(
                DensityFunctions.m_208263_(),
                DensityFunctions.m_208296_(
                        component.shiftX(),
                        component.shiftZ(),
                        xzScale,
                        component.noise()));
    }

    /**
     * Returns empty when no getter is supplied. Any exception thrown during the three lookups or
     * during construction is caught, logged with its message, and turned into empty, so the caller
     * then falls back to the original function.
     */
    private static Optional<IslandFieldComponents> reconstructComponents(
            DensityFunction original,
            HolderGetter<NormalNoise.NoiseParameters> noiseGetter) {
        if (noiseGetter == null) {
            return Optional.empty();
        }

        try {
            Holder<NormalNoise.NoiseParameters> macro = noiseGetter.m_255043_(
                    ResourceKey.m_135785_(Registries.f_256865_, ISLAND_MACRO_NOISE));
            Holder<NormalNoise.NoiseParameters> secondary = noiseGetter.m_255043_(
                    ResourceKey.m_135785_(Registries.f_256865_, ISLAND_SECONDARY_NOISE));
            Holder<NormalNoise.NoiseParameters> size = noiseGetter.m_255043_(
                    ResourceKey.m_135785_(Registries.f_256865_, ISLAND_SIZE_NOISE));

            // The shift pair is taken from whichever island noise is found first in the tree and
            // is shared by all three rebuilt components; DensityFunctions.m_208263_() is used when
            // none is found.
            DensityFunction shiftX = extractAnyShiftX(original).orElse(DensityFunctions.m_208263_());
            DensityFunction shiftZ = extractAnyShiftZ(original).orElse(DensityFunctions.m_208263_());

            OceanCoreConstants.LOGGER.warn(
                    "OceanCore island field reconstructed from noise registry (extraction from existing tree failed). "
                            + "Island coordinate jitter will use {} shifts.",
                    shiftX == DensityFunctions.m_208263_() ? "zero" : "extracted");

            // Each rebuilt component stores its default scale, so the tuning's scales become the
            // default scale times the computed factor.
            return Optional.of(new IslandFieldComponents(
                    new IslandNoiseComponent(shiftX, shiftZ, DEFAULT_MACRO_SCALE, macro),
                    new IslandNoiseComponent(shiftX, shiftZ, DEFAULT_SECONDARY_SCALE, secondary),
                    new IslandNoiseComponent(shiftX, shiftZ, DEFAULT_SIZE_SCALE, size)));
        } catch (Exception e) {
            OceanCoreConstants.LOGGER.warn("Failed to reconstruct island field from noise registry: {}", e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * The search order (macro, secondary, size) is the same as in extractAnyShiftZ, so both shifts
     * come from the same noise whenever that noise is found.
     */
    private static Optional<DensityFunction> extractAnyShiftX(DensityFunction function) {
        for (ResourceLocation noiseId : new ResourceLocation[]{
                ISLAND_MACRO_NOISE, ISLAND_SECONDARY_NOISE, ISLAND_SIZE_NOISE}) {
            Optional<DensityFunctionStructureHelper.ShiftedNoiseInfo> info =
                    DensityFunctionStructureHelper.findShiftedNoise(function, noiseId);
            if (info.isPresent()) {
                return Optional.of(info.get().shiftX());
            }
        }
        return Optional.empty();
    }

    private static Optional<DensityFunction> extractAnyShiftZ(DensityFunction function) {
        for (ResourceLocation noiseId : new ResourceLocation[]{
                ISLAND_MACRO_NOISE, ISLAND_SECONDARY_NOISE, ISLAND_SIZE_NOISE}) {
            Optional<DensityFunctionStructureHelper.ShiftedNoiseInfo> info =
                    DensityFunctionStructureHelper.findShiftedNoise(function, noiseId);
            if (info.isPresent()) {
                return Optional.of(info.get().shiftZ());
            }
        }
        return Optional.empty();
    }

    /**
     * Logs only the simple class name of the root function, which is enough to see what kind of
     * tree failed to match.
     */
    private static void logExtractionFailureOnce(DensityFunction function) {
        if (!EXTRACTION_WARNING_LOGGED.compareAndSet(false, true)) {
            return;
        }

        OceanCoreConstants.LOGGER.warn(
                "Failed to extract OceanCore island base-field components for runtime config overrides; using packaged layout defaults. Root function type: {}",
                function.getClass().getSimpleName());
    }

    /**
     * Logs only when debug logging is on. getAndSet stores the new summary before comparing, so
     * repeated identical tunings log once and any change is logged and becomes the new reference.
     */
    private static void logTuning(IslandFieldTuning tuning) {
        if (!OceanCoreCommonConfig.debugLogging()) {
            return;
        }

        // Locale.ROOT keeps the decimal separator a dot whatever the system locale is.
        String summary = String.format(
                Locale.ROOT,
                "Island layout runtime tuning: baseline=%.4f, macroAmplitude=%.4f, macroScale=%.4f, secondaryAmplitude=%.4f, secondaryScale=%.4f, sizeAmplitude=%.4f, sizeScale=%.4f",
                tuning.baseline(),
                tuning.macroAmplitude(),
                tuning.macroScale(),
                tuning.secondaryAmplitude(),
                tuning.secondaryScale(),
                tuning.sizeAmplitude(),
                tuning.sizeScale());

        if (summary.equals(LAST_LOGGED_TUNING.getAndSet(summary))) {
            return;
        }

        OceanCoreConstants.LOGGER.info(summary);
    }

    /**
     * Succeeds only when all three island noises are found in the tree, copying each one's shifts,
     * scale and noise holder unchanged into a component.
     */
    private static final class IslandFieldExtractor {
        static Optional<IslandFieldComponents> extract(DensityFunction function) {
            Optional<DensityFunctionStructureHelper.ShiftedNoiseInfo> macro =
                    DensityFunctionStructureHelper.findShiftedNoise(function, ISLAND_MACRO_NOISE);
            Optional<DensityFunctionStructureHelper.ShiftedNoiseInfo> secondary =
                    DensityFunctionStructureHelper.findShiftedNoise(function, ISLAND_SECONDARY_NOISE);
            Optional<DensityFunctionStructureHelper.ShiftedNoiseInfo> size =
                    DensityFunctionStructureHelper.findShiftedNoise(function, ISLAND_SIZE_NOISE);

            if (macro.isEmpty() || secondary.isEmpty() || size.isEmpty()) {
                return Optional.empty();
            }

            return Optional.of(new IslandFieldComponents(
                    toComponent(macro.get()),
                    toComponent(secondary.get()),
                    toComponent(size.get())));
        }

        private static IslandNoiseComponent toComponent(DensityFunctionStructureHelper.ShiftedNoiseInfo info) {
            return new IslandNoiseComponent(
                    info.shiftX(),
                    info.shiftZ(),
                    info.xzScale(),
                    info.noise());
        }
    }

    /**
     * Holds absolute values: amplitudes multiply the default amplitudes, scales multiply the
     * components' scales, and the baseline is the final constant term.
     */
    private record IslandFieldTuning(
            double baseline,
            double macroAmplitude,
            double macroScale,
            double secondaryAmplitude,
            double secondaryScale,
            double sizeAmplitude,
            double sizeScale
    ) {
        /**
         * Each ratio compares configured values against defaults and is passed through
         * Mth.m_14008_ with the limits written beside it. Division by a zero configured spacing or
         * radius follows double arithmetic, because each quotient has a double operand.
         */
        private static IslandFieldTuning from(
                OceanCoreConfigValues.TerrainValues terrain,
                OceanCoreConfigValues.TerrainValues defaults,
                IslandFieldComponents components
        ) {
            // Worked example for the averages and spreads: radii 16 to 48 give a mean of 32 and a
            // spread of 32. The floor of 1 keeps the spread nonzero when the minimum and maximum
            // radius are equal.
            double defaultMeanRadius = average(defaults.islandMinRadius(), defaults.islandMaxRadius());
            double targetMeanRadius = average(terrain.islandMinRadius(), terrain.islandMaxRadius());
            double defaultRadiusSpread = Math.max(1.0D, defaults.islandMaxRadius() - defaults.islandMinRadius());
            double targetRadiusSpread = Math.max(1.0D, terrain.islandMaxRadius() - terrain.islandMinRadius());
            double defaultGroupAverage = average(defaults.islandGroupMinCount(), defaults.islandGroupMaxCount());
            double targetGroupAverage = average(terrain.islandGroupMinCount(), terrain.islandGroupMaxCount());

            // Default divided by configured spacing, so wider spacing gives a smaller factor: a
            // default of 512 against a configured 1024 gives a raw value of 0.5.
            double spacingScaleFactor = Mth.m_14008_((double) defaults.islandSpacing() / terrain.islandSpacing(), MIN_MACRO_SCALE_FACTOR, MAX_MACRO_SCALE_FACTOR);
            double meanRadiusRatio = Mth.m_14008_(targetMeanRadius / defaultMeanRadius, 0.35D, 3.0D);
            double minRadiusRatio = Mth.m_14008_((double) terrain.islandMinRadius() / defaults.islandMinRadius(), 0.25D, 4.0D);
            double maxRadiusRatio = Mth.m_14008_((double) terrain.islandMaxRadius() / defaults.islandMaxRadius(), 0.25D, 4.0D);
            double radiusSpreadRatio = Mth.m_14008_(targetRadiusSpread / defaultRadiusSpread, 0.15D, 3.0D);
            // Strength is chance × max(1, average count − 1) / 4. For example, chance 0.3 with
            // counts 2 to 4 gives 0.3 × 2 / 4 = 0.15. A default strength below EPSILON makes the
            // ratio 1 instead of dividing by almost nothing.
            double defaultArchipelagoStrength = defaults.islandGroupChance() * Math.max(1.0D, defaultGroupAverage - 1.0D) / 4.0D;
            double targetArchipelagoStrength = terrain.islandGroupChance() * Math.max(1.0D, targetGroupAverage - 1.0D) / 4.0D;
            double archipelagoRatio = defaultArchipelagoStrength < EPSILON ? 1.0D
                    : Mth.m_14008_(targetArchipelagoStrength / defaultArchipelagoStrength, 0.0D, 3.0D);
            int seaLevelDelta = terrain.seaLevel() - defaults.seaLevel();

            // Raw baseline offsets, worked through: a minimum radius 64 above the default adds 0.5
            // × 0.08 = 0.04, spacing 512 above the default subtracts 0.5 × 0.08 = 0.04, and each
            // sea level adds 0.01.
            double baseline = DEFAULT_BASELINE
                    + Mth.m_14008_((terrain.islandMinRadius() - defaults.islandMinRadius()) / 128.0D, -1.0D, 1.75D) * 0.08D
                    + Mth.m_14008_((targetMeanRadius - defaultMeanRadius) / 256.0D, -1.0D, 1.5D) * 0.05D
                    - Mth.m_14008_((terrain.islandSpacing() - defaults.islandSpacing()) / 1024.0D, -0.75D, 2.0D) * 0.08D
                    + seaLevelDelta * SEA_LEVEL_BASELINE_SHIFT_PER_LEVEL;
            // The upper baseline limit starts at -0.62 and moves by 0.004 per sea level within its
            // own limits. Math.max stops the upper limit from ever falling below MIN_BASELINE.
            double maxBaseline = MAX_BASELINE + Mth.m_14008_(seaLevelDelta * SEA_LEVEL_BASELINE_CAP_DELTA_PER_LEVEL,
                    MIN_SEA_LEVEL_BASELINE_CAP_DELTA, MAX_SEA_LEVEL_BASELINE_CAP_DELTA);
            baseline = Mth.m_14008_(baseline, MIN_BASELINE, Math.max(MIN_BASELINE, maxBaseline));
            // This factor multiplies only the macro and size amplitudes in the returned tuning;
            // the secondary amplitude does not use it.
            double seaLevelPositiveAmplitudeFactor = Mth.m_14008_(1.0D + seaLevelDelta * SEA_LEVEL_POSITIVE_AMPLITUDE_FACTOR_PER_LEVEL,
                    MIN_SEA_LEVEL_POSITIVE_AMPLITUDE_FACTOR, MAX_SEA_LEVEL_POSITIVE_AMPLITUDE_FACTOR);

            // The raw factor is 0.92 when both radius ratios are 1, plus 0.18 per unit of
            // max-radius ratio change and 0.08 per unit of min-radius ratio change.
            double macroAmplitudeFactor = Mth.m_14008_(0.92D
                            + (maxRadiusRatio - 1.0D) * 0.18D
                            + (minRadiusRatio - 1.0D) * 0.08D,
                    MIN_MACRO_AMPLITUDE_FACTOR, MAX_MACRO_AMPLITUDE_FACTOR);
            // The spacing factor is multiplied by (1 / mean radius ratio)^0.22; doubling the mean
            // radius gives 0.5^0.22 ≈ 0.858 before its own limits are applied.
            double macroScaleFactor = Mth.m_14008_(spacingScaleFactor
                            * Mth.m_14008_(Math.pow(1.0D / meanRadiusRatio, 0.22D), 0.82D, 1.18D),
                    MIN_MACRO_SCALE_FACTOR, MAX_MACRO_SCALE_FACTOR);
            // Spread, mean radius and archipelago ratios each move the raw factor away from 0.82,
            // weighted 0.25, 0.18 and 0.12 respectively.
            double sizeAmplitudeFactor = Mth.m_14008_(0.82D
                            + (radiusSpreadRatio - 1.0D) * 0.25D
                            + (meanRadiusRatio - 1.0D) * 0.18D
                            + (archipelagoRatio - 1.0D) * 0.12D,
                    MIN_SIZE_AMPLITUDE_FACTOR, MAX_SIZE_AMPLITUDE_FACTOR);
            // The size scale is the inverse of the mean radius ratio, so doubling the mean radius
            // gives a raw value of 0.5.
            double sizeScaleFactor = Mth.m_14008_(1.0D / meanRadiusRatio, MIN_SIZE_SCALE_FACTOR, MAX_SIZE_SCALE_FACTOR);
            // A configured minimum radius four times the default gives sqrt(0.25) = 0.5 before the
            // limits 0.55 to 1.6 are applied.
            double minRadiusProtection = Mth.m_14008_(
                    Math.sqrt((double) defaults.islandMinRadius() / terrain.islandMinRadius()),
                    0.55D, 1.6D);
            // An archipelago ratio of 0 gives 0.5 × protection, and a ratio of 1 gives exactly the
            // protection value.
            double secondaryAmplitudeFactor = Mth.m_14008_(
                    (0.5D + 0.5D * archipelagoRatio) * minRadiusProtection,
                    MIN_SECONDARY_AMPLITUDE_FACTOR, MAX_SECONDARY_AMPLITUDE_FACTOR);
            // The product of three separately limited terms (spacing, archipelago and
            // mean-radius), which is then limited again as a whole.
            double secondaryScaleFactor = Mth.m_14008_(spacingScaleFactor
                            * Mth.m_14008_(0.65D + 0.35D * archipelagoRatio, 0.5D, 1.8D)
                            * Mth.m_14008_(Math.sqrt(1.0D / meanRadiusRatio), 0.75D, 1.4D),
                    MIN_SECONDARY_SCALE_FACTOR, MAX_SECONDARY_SCALE_FACTOR);

            // Amplitudes derive from the fixed default amplitudes, while scales derive from each
            // component's own scale, whether extracted or rebuilt with defaults.
            return new IslandFieldTuning(
                    baseline,
                    DEFAULT_MACRO_AMPLITUDE * macroAmplitudeFactor * seaLevelPositiveAmplitudeFactor,
                    components.macro().xzScale() * macroScaleFactor,
                    DEFAULT_SECONDARY_AMPLITUDE * secondaryAmplitudeFactor,
                    components.secondary().xzScale() * secondaryScaleFactor,
                    DEFAULT_SIZE_AMPLITUDE * sizeAmplitudeFactor * seaLevelPositiveAmplitudeFactor,
                    components.size().xzScale() * sizeScaleFactor);
        }

        /**
         * Returns the midpoint of the two values; the int arguments widen to double, so odd sums
         * keep their half, for example 2 and 3 give 2.5.
         */
        private static double average(double first, double second) {
            return (first + second) * 0.5D;
        }
    }

    /**
     * Always holds all three components, because both the extractor and reconstructComponents
     * build one only after obtaining every noise.
     */
    private record IslandFieldComponents(
            IslandNoiseComponent macro,
            IslandNoiseComponent secondary,
            IslandNoiseComponent size) {
    }

    /**
     * One noise term's inputs: the two coordinate shifts, the horizontal scale it was found with
     * or given, and the noise holder.
     */
    private record IslandNoiseComponent(
            DensityFunction shiftX,
            DensityFunction shiftZ,
            double xzScale,
            Holder<NormalNoise.NoiseParameters> noise
    ) {
    }
}
