// Stand-in for Minecraft's DensityFunction: a function of a block position, mapped as a tree with mapAll.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public interface DensityFunction {
    double compute(FunctionContext context);

    /** mapAll: children first, then the visitor on the rebuilt node */
    DensityFunction m_207456_(Visitor visitor);

    /** clamp */
    default DensityFunction m_208220_(double min, double max) {
        return new DensityFunctions.Clamp(this, min, max);
    }

    /** abs */
    default DensityFunction m_208229_() {
        return new DensityFunctions.Mapped(DensityFunctions.Mapped.Type.ABS, this);
    }

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    interface Visitor {
        /** apply */
        DensityFunction m_214017_(DensityFunction function);

        default NoiseHolder visitNoise(NoiseHolder noiseHolder) {
            return noiseHolder;
        }
    }

    /** NoiseHolder(noiseData f_223997_, noise): the noise's data and, once wired by a RandomState, its instance. */
    record NoiseHolder(Holder<NormalNoise.NoiseParameters> f_223997_, NormalNoise noise) {
        public NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData) {
            this(noiseData, null);
        }

        public double getValue(double x, double y, double z) {
            return noise == null ? 0.0D : noise.getValue(x, y, z);
        }
    }
}
