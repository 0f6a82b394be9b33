// Stand-in for Minecraft's RandomSource: a level's seeded random, a plain java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Minecraft's RandomSource is an interface, not a java.util.Random.
 */
public class RandomSource extends Random {
    public RandomSource(long seed) {
        super(seed);
    }
}
