// Stand-in for Minecraft's Climate: parameter ranges quantised as Minecraft does (the float times 10000, cast to
// long), biome points, the nearest-point lookup, and the sampler that reads the six climate functions.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.world.level.levelgen.DensityFunction;

public final class Climate {
    private Climate() {
    }

    public static long quantizeCoord(float value) {
        return (long) (value * 10000.0F);
    }

    /** parameters */
    public static ParameterPoint m_186798_(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
            Parameter depth, Parameter weirdness, float offset) {
        return new ParameterPoint(temperature, humidity, continentalness, erosion, depth, weirdness, quantizeCoord(offset));
    }

    /** Parameter(min f_186813_, max) */
    public record Parameter(long f_186813_, long max) {
        /** point */
        public static Parameter m_186820_(float value) {
            return m_186822_(value, value);
        }

        /** span */
        public static Parameter m_186822_(float min, float max) {
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }

        public long distance(long value) {
            return value < f_186813_ ? f_186813_ - value : value > max ? value - max : 0L;
        }
    }

    /** ParameterPoint(temperature, humidity, continentalness f_186865_, erosion, depth f_186867_, weirdness, offset) */
    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter f_186865_, Parameter erosion,
            Parameter f_186867_, Parameter weirdness, long offset) {
        /**
         * This leaves out the offset, which Minecraft adds to the fitness as its square; the
         * results agree only for points whose offset is 0.
         */
        long fitness(TargetPoint target) {
            return square(temperature.distance(target.temperature())) + square(humidity.distance(target.humidity()))
                    + square(f_186865_.distance(target.continentalness())) + square(erosion.distance(target.erosion()))
                    + square(f_186867_.distance(target.depth())) + square(weirdness.distance(target.weirdness()));
        }

        private static long square(long value) {
            return value * value;
        }
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
    }

    public static final class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        /**
         * An empty list is accepted here. Minecraft builds its search tree at this point and
         * throws, while here the empty case fails later, at values.get(0) in findValue.
         */
        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            this.values = List.copyOf(values);
        }

        /** values */
        public List<Pair<ParameterPoint, T>> m_186850_() {
            return values;
        }

        /** The value of the point nearest to the target (the first one on a tie). */
        public T findValue(TargetPoint target) {
            Pair<ParameterPoint, T> best = values.get(0);
            long bestFitness = Long.MAX_VALUE;
            for (Pair<ParameterPoint, T> value : values) {
                long fitness = value.getFirst().fitness(target);
                if (fitness < bestFitness) {
                    bestFitness = fitness;
                    best = value;
                }
            }
            return best.getSecond();
        }
    }

    /** Samples the six climate functions (ridges stand for weirdness) at a block position. */
    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
            DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        public TargetPoint sample(int x, int y, int z) {
            // The arguments are used as block coordinates. Minecraft's sample takes quarter
            // coordinates and multiplies each by 4 before building the context.
            DensityFunction.SinglePointContext context = new DensityFunction.SinglePointContext(x, y, z);
            return new TargetPoint(
                    quantizeCoord((float) temperature.compute(context)),
                    quantizeCoord((float) humidity.compute(context)),
                    quantizeCoord((float) continentalness.compute(context)),
                    quantizeCoord((float) erosion.compute(context)),
                    quantizeCoord((float) depth.compute(context)),
                    quantizeCoord((float) weirdness.compute(context)));
        }
    }
}
