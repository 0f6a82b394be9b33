// Stand-in for Minecraft's ToFloatFunction: a float-valued function, the coordinate of a spline.
package net.minecraft.util;

public interface ToFloatFunction<C> {
    float apply(C context);
}
