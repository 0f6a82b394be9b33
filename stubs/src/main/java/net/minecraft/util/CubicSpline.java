// Stand-in for Minecraft's CubicSpline: a constant, or points joined by cubic Hermite curves (straight beyond the ends).
package net.minecraft.util;

import java.util.List;

public interface CubicSpline<C, I extends ToFloatFunction<C>> extends ToFloatFunction<C> {
    CubicSpline<C, I> mapAll(CoordinateVisitor<I> visitor);

    interface CoordinateVisitor<I> {
        I visit(I coordinate);
    }

    record Constant<C, I extends ToFloatFunction<C>>(float value) implements CubicSpline<C, I> {
        @Override
        public float apply(C context) {
            return value;
        }

        @Override
        public CubicSpline<C, I> mapAll(CoordinateVisitor<I> visitor) {
            return this;
        }
    }

    /** Multipoint(coordinate f_184319_, locations, values f_184321_, derivatives) */
    record Multipoint<C, I extends ToFloatFunction<C>>(I f_184319_, float[] locations, List<CubicSpline<C, I>> f_184321_, float[] derivatives)
            implements CubicSpline<C, I> {
        @Override
        public float apply(C context) {
            float x = f_184319_.apply(context);
            // Unlike Minecraft's spline builder, nothing here checks that locations, values and
            // derivatives are equal in length and not empty; such a spline fails, if at all, only
            // when it is evaluated.
            int last = locations.length - 1;
            if (x <= locations[0]) {
                return f_184321_.get(0).apply(context) + derivatives[0] * (x - locations[0]);
            }
            if (x >= locations[last]) {
                return f_184321_.get(last).apply(context) + derivatives[last] * (x - locations[last]);
            }
            int i = 0;
            while (x >= locations[i + 1]) {
                i++;
            }
            float width = locations[i + 1] - locations[i];
            float t = (x - locations[i]) / width;
            float start = f_184321_.get(i).apply(context);
            float end = f_184321_.get(i + 1).apply(context);
            float startTangent = derivatives[i] * width - (end - start);
            float endTangent = -derivatives[i + 1] * width + (end - start);
            return lerp(t, start, end) + t * (1.0F - t) * lerp(t, startTangent, endTangent);
        }

        private static float lerp(float t, float from, float to) {
            return from + t * (to - from);
        }

        @Override
        public CubicSpline<C, I> mapAll(CoordinateVisitor<I> visitor) {
            return new Multipoint<>(visitor.visit(f_184319_), locations, f_184321_.stream().map(value -> value.mapAll(visitor)).toList(), derivatives);
        }
    }
}
