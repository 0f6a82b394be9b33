/*
 * Builds density-function trees shaped like the base island field and checks whether
 * OceanIslandFieldRuntime.matchesBaseIslandField recognizes them, given the tree and its
 * signature. Noises are supplied either as holders keyed by OceanCore ids or as direct holders
 * with no id, so matching by noise id and matching by scale are both exercised. Wrapping the size
 * term in a spline checks that noises nested in a spline coordinate are still found. Trees with
 * another baseline or macro scale must not match.
 */
package net.pellatec.oceancore.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.pellatec.oceancore.OceanCoreConstants;

import org.junit.jupiter.api.Test;

class OceanIslandFieldRuntimeTest {
    /**
     * One parameter set shared by all three noises, so only their ids and scales tell them apart.
     */
    private static final NormalNoise.NoiseParameters PARAMETERS = new NormalNoise.NoiseParameters(-9, List.of(1.0D));

    private static Holder<NormalNoise.NoiseParameters> keyed(String path) {
        // A registry reference keyed by the OceanCore id for the path, bound to the shared
        // parameters, so the noise can be matched by id.
        Holder.Reference<NormalNoise.NoiseParameters> holder = new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256865_, OceanCoreConstants.id(path)));
        holder.bindValue(PARAMETERS);
        return holder;
    }

    /** The base island field's tree: baseline + macro, secondary and size noise terms at the given scales. */
    private static DensityFunction field(double baseline, double macroScale, Function<String, Holder<NormalNoise.NoiseParameters>> noise) {
        return field(baseline, macroScale, noise, Function.identity());
    }

    /** The same tree with its size noise term passed through the given shape. */
    private static DensityFunction field(double baseline, double macroScale, Function<String, Holder<NormalNoise.NoiseParameters>> noise,
            Function<DensityFunction, DensityFunction> sizeTerm) {
        // The three terms carry weights 0.82, 0.12 and 0.32, with noise scales macroScale, 0.26
        // and 0.09. The matcher accepts baseline -0.88 with macro scale 0.18.
        DensityFunction zero = DensityFunctions.m_208263_();
        return DensityFunctions.m_208361_(DensityFunctions.m_208373_(DensityFunctions.m_208293_(
            DensityFunctions.m_208264_(baseline),
            DensityFunctions.m_208293_(
                DensityFunctions.m_208363_(DensityFunctions.m_208264_(0.82D),
                    DensityFunctions.m_208382_(zero, DensityFunctions.m_208296_(zero, zero, macroScale, noise.apply("island_macro")))),
                DensityFunctions.m_208293_(
                    DensityFunctions.m_208363_(DensityFunctions.m_208264_(0.12D),
                        DensityFunctions.m_208375_(zero, DensityFunctions.m_208296_(zero, zero, 0.26D, noise.apply("island_secondary")))),
                    DensityFunctions.m_208363_(DensityFunctions.m_208264_(0.32D),
                        sizeTerm.apply(DensityFunctions.m_208382_(zero, DensityFunctions.m_208296_(zero, zero, 0.09D, noise.apply("island_size"))))))))));
    }

    /** A spline whose coordinate is the term, as a pack may reshape it. */
    private static DensityFunction throughSpline(DensityFunction term) {
        // Points (0, 0) and (1, 1), both with slope 1, make the curve a straight line on [0, 1].
        // The shape changes the tree but not the term's values there.
        return new DensityFunctions.Spline(new CubicSpline.Multipoint<>(new DensityFunctions.Spline.Coordinate(Holder.direct(term)),
            new float[] {0.0F, 1.0F}, List.of(new CubicSpline.Constant<>(0.0F), new CubicSpline.Constant<>(1.0F)), new float[] {1.0F, 1.0F}));
    }

    private static boolean matches(DensityFunction function) {
        // The signature is taken from the same tree that is matched.
        return OceanIslandFieldRuntime.matchesBaseIslandField(function, DensityFunctionStructureHelper.signature(function));
    }

    @Test
    void matchesByNoiseSignatureOrByScalesWhenTheNoiseIdsAreGone() {
        assertEquals(true, matches(field(-0.88D, 0.18D, OceanIslandFieldRuntimeTest::keyed)));
        // Direct holders carry no key, so this match can only come from the scales.
        assertEquals(true, matches(field(-0.88D, 0.18D, path -> Holder.direct(PARAMETERS))));
    }

    @Test
    void findsTheNoisesBehindASplineCoordinateByIdAndByScale() {
        assertEquals(true, matches(field(-0.88D, 0.18D, OceanIslandFieldRuntimeTest::keyed, OceanIslandFieldRuntimeTest::throughSpline)));
        assertEquals(true, matches(field(-0.88D, 0.18D, path -> Holder.direct(PARAMETERS), OceanIslandFieldRuntimeTest::throughSpline)));
    }

    @Test
    void doesNotMatchAnotherBaselineOrScale() {
        // A baseline of -0.7 instead of -0.88 must not match.
        assertEquals(false, matches(field(-0.7D, 0.18D, OceanIslandFieldRuntimeTest::keyed)));
        // A macro scale of 0.3 instead of 0.18 must fail even though the noise ids are present.
        assertEquals(false, matches(field(-0.88D, 0.3D, OceanIslandFieldRuntimeTest::keyed)));
        assertEquals(false, matches(field(-0.88D, 0.3D, path -> Holder.direct(PARAMETERS))));
    }
}
