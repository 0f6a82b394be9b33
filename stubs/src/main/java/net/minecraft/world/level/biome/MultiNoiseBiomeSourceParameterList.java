// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList: its overworld preset's biome list, in vanilla's form
// but plain: each surface biome at depth 0 and 1 on vanilla's continentalness bands, a dozen or so entries.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;

public final class MultiNoiseBiomeSourceParameterList {
    private MultiNoiseBiomeSourceParameterList() {
    }

    public static final class Preset {
        private Preset() {
        }

        /**
         * There are no entries for deep_dark, rivers or the other cave and inland variants that
         * Minecraft's overworld list has, so the biome source here never picks them.
         */
        public static <T> Climate.ParameterList<T> generateOverworldBiomes(Function<ResourceKey<Biome>, T> mapper) {
            List<Pair<Climate.ParameterPoint, T>> entries = new ArrayList<>();
            Climate.Parameter full = Climate.Parameter.m_186822_(-1.0F, 1.0F);
            Climate.Parameter cold = Climate.Parameter.m_186822_(-1.0F, -0.45F);
            Climate.Parameter temperate = Climate.Parameter.m_186822_(-0.45F, 0.2F);
            Climate.Parameter warm = Climate.Parameter.m_186822_(0.2F, 0.55F);
            Climate.Parameter hot = Climate.Parameter.m_186822_(0.55F, 1.0F);
            Climate.Parameter dry = Climate.Parameter.m_186822_(-1.0F, 0.1F);
            Climate.Parameter humid = Climate.Parameter.m_186822_(0.1F, 1.0F);
            Climate.Parameter inland = Climate.Parameter.m_186822_(-0.11F, 1.0F);
            Climate.Parameter coast = Climate.Parameter.m_186822_(-0.19F, -0.11F);
            surface(entries, mapper, "mushroom_fields", full, full, Climate.Parameter.m_186822_(-1.2F, -1.05F), full);
            surface(entries, mapper, "deep_ocean", full, full, Climate.Parameter.m_186822_(-1.05F, -0.455F), full);
            surface(entries, mapper, "ocean", Climate.Parameter.m_186822_(-1.0F, 0.55F), full, Climate.Parameter.m_186822_(-0.455F, -0.19F), full);
            surface(entries, mapper, "warm_ocean", hot, full, Climate.Parameter.m_186822_(-0.455F, -0.19F), full);
            surface(entries, mapper, "beach", full, full, coast, Climate.Parameter.m_186822_(-0.2F, 1.0F));
            surface(entries, mapper, "stony_shore", full, full, coast, Climate.Parameter.m_186822_(-1.0F, -0.2F));
            surface(entries, mapper, "snowy_plains", cold, full, inland, full);
            surface(entries, mapper, "plains", temperate, dry, inland, full);
            surface(entries, mapper, "forest", temperate, humid, inland, full);
            surface(entries, mapper, "savanna", warm, dry, inland, full);
            surface(entries, mapper, "birch_forest", warm, humid, inland, full);
            surface(entries, mapper, "desert", hot, dry, inland, full);
            surface(entries, mapper, "jungle", hot, humid, inland, full);
            return new Climate.ParameterList<>(entries);
        }

        private static <T> void surface(List<Pair<Climate.ParameterPoint, T>> entries, Function<ResourceKey<Biome>, T> mapper, String biome,
                Climate.Parameter temperature, Climate.Parameter humidity, Climate.Parameter continentalness, Climate.Parameter erosion) {
            Climate.Parameter full = Climate.Parameter.m_186822_(-1.0F, 1.0F);
            // Each biome gets the depth points 0 and 1 with weirdness spanning -1 to 1, where
            // Minecraft splits the overworld list over weirdness bands as well.
            for (float depth : new float[] {0.0F, 1.0F}) {
                entries.add(Pair.of(Climate.m_186798_(temperature, humidity, continentalness, erosion, Climate.Parameter.m_186820_(depth), full, 0.0F),
                        mapper.apply(Biomes.create(biome))));
            }
        }
    }
}
