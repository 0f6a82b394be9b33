// Stand-in for Minecraft's DensityFunctions: the node types that the datapacks here use, evaluated directly
// (markers pass through: no caches, no interpolation).
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.util.CubicSpline;
import net.minecraft.util.ToFloatFunction;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class DensityFunctions {
    private DensityFunctions() {
    }

    /** zero */
    public static DensityFunction m_208263_() {
        return Constant.ZERO;
    }

    /** constant */
    public static DensityFunction m_208264_(double value) {
        return new Constant(value);
    }

    /** add */
    public static DensityFunction m_208293_(DensityFunction argument1, DensityFunction argument2) {
        return new Ap2(Ap2.Type.ADD, argument1, argument2);
    }

    /** mul */
    public static DensityFunction m_208363_(DensityFunction argument1, DensityFunction argument2) {
        return new Ap2(Ap2.Type.MUL, argument1, argument2);
    }

    /** min */
    public static DensityFunction m_208375_(DensityFunction argument1, DensityFunction argument2) {
        return new Ap2(Ap2.Type.MIN, argument1, argument2);
    }

    /** max */
    public static DensityFunction m_208382_(DensityFunction argument1, DensityFunction argument2) {
        return new Ap2(Ap2.Type.MAX, argument1, argument2);
    }

    /** shiftedNoise2d */
    public static DensityFunction m_208296_(DensityFunction shiftX, DensityFunction shiftZ, double xzScale,
            Holder<NormalNoise.NoiseParameters> noise) {
        return new ShiftedNoise(shiftX, m_208263_(), shiftZ, xzScale, 0.0D, new DensityFunction.NoiseHolder(noise));
    }

    /** flatCache */
    public static DensityFunction m_208361_(DensityFunction function) {
        return new Marker(Marker.Type.FlatCache, function);
    }

    /** cache2d */
    public static DensityFunction m_208373_(DensityFunction function) {
        return new Marker(Marker.Type.Cache2D, function);
    }

    public record Constant(double value) implements DensityFunction {
        static final Constant ZERO = new Constant(0.0D);

        @Override
        public double compute(FunctionContext context) {
            return value;
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }
    }

    public record Ap2(Type type, DensityFunction argument1, DensityFunction argument2) implements DensityFunction {
        public enum Type {
            ADD, MUL, MIN, MAX
        }

        @Override
        public double compute(FunctionContext context) {
            double first = argument1.compute(context);
            return switch (type) {
                case ADD -> first + argument2.compute(context);
                case MUL -> first == 0.0D ? 0.0D : first * argument2.compute(context);
                case MIN -> Math.min(first, argument2.compute(context));
                case MAX -> Math.max(first, argument2.compute(context));
            };
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Ap2(type, argument1.m_207456_(visitor), argument2.m_207456_(visitor)));
        }
    }

    public record Clamp(DensityFunction input, double minValue, double maxValue) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return Math.max(minValue, Math.min(maxValue, input.compute(context)));
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Clamp(input.m_207456_(visitor), minValue, maxValue));
        }
    }

    public record Mapped(Type type, DensityFunction input) implements DensityFunction {
        /**
         * The enum holds only ABS, so compute always takes the absolute value, while Minecraft's
         * Mapped type also has square, cube, half_negative, quarter_negative and squeeze, which
         * this stub cannot express.
         */
        public enum Type {
            ABS
        }

        @Override
        public double compute(FunctionContext context) {
            return Math.abs(input.compute(context));
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Mapped(type, input.m_207456_(visitor)));
        }
    }

    public interface MarkerOrMarked extends DensityFunction {
        /** wrapped */
        DensityFunction m_207056_();
    }

    /** Marker(type, wrapped m_207056_): a cache or interpolation marker, which here passes its input through. */
    public record Marker(Type type, DensityFunction m_207056_) implements MarkerOrMarked {
        /**
         * Minecraft's marker types also include cache_all_in_cell, which this enum lacks.
         */
        public enum Type {
            Interpolated, FlatCache, Cache2D, CacheOnce
        }

        @Override
        public double compute(FunctionContext context) {
            return m_207056_.compute(context);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Marker(type, m_207056_.m_207456_(visitor)));
        }
    }

    /** HolderHolder(function f_208636_): a reference to a registry entry. */
    public record HolderHolder(Holder<DensityFunction> f_208636_) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return f_208636_.m_203334_().compute(context);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new HolderHolder(Holder.direct(f_208636_.m_203334_().m_207456_(visitor))));
        }
    }

    public record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            double t = Math.max(0.0D, Math.min(1.0D, (context.blockY() - fromY) / (double) (toY - fromY)));
            return fromValue + t * (toValue - fromValue);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }
    }

    public record Noise(NoiseHolder noise, double xzScale, double yScale) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return noise.getValue(context.blockX() * xzScale, context.blockY() * yScale, context.blockZ() * xzScale);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Noise(visitor.visitNoise(noise), xzScale, yScale));
        }
    }

    public record ShiftedNoise(DensityFunction shiftX, DensityFunction shiftY, DensityFunction shiftZ, double xzScale, double yScale,
            NoiseHolder noise) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return noise.getValue(
                    context.blockX() * xzScale + shiftX.compute(context),
                    context.blockY() * yScale + shiftY.compute(context),
                    context.blockZ() * xzScale + shiftZ.compute(context));
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new ShiftedNoise(shiftX.m_207456_(visitor), shiftY.m_207456_(visitor), shiftZ.m_207456_(visitor),
                    xzScale, yScale, visitor.visitNoise(noise)));
        }
    }

    /** Spline(spline f_211702_) */
    public record Spline(CubicSpline<Point, Coordinate> f_211702_) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return f_211702_.apply(new Point(context));
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Spline(f_211702_.mapAll(coordinate -> coordinate.mapAll(visitor))));
        }

        public record Point(FunctionContext context) {
        }

        /** Coordinate(function f_224122_) */
        public record Coordinate(Holder<DensityFunction> f_224122_) implements ToFloatFunction<Point> {
            @Override
            public float apply(Point point) {
                return (float) f_224122_.m_203334_().compute(point.context());
            }

            public Coordinate mapAll(Visitor visitor) {
                return new Coordinate(Holder.direct(f_224122_.m_203334_().m_207456_(visitor)));
            }
        }
    }
}
