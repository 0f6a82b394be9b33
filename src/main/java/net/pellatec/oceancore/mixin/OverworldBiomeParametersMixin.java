/*
 * Edits the overworld biome parameter list after vanilla builds it. Each entry whose depth is
 * exactly one of the two surface values and whose continentalness lower bound is at least the
 * encoded -0.11 keeps its parameter point but gets mushroom fields as its biome. One deep dark
 * entry is then appended, so entry order and points are otherwise unchanged.
 */
package net.pellatec.oceancore.mixin;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiNoiseBiomeSourceParameterList.Preset.class)
abstract class OverworldBiomeParametersMixin {
    // Parameters built the same way as the existing entries so equality checks
    // against them compare the same encoded bounds.
    private static final Climate.Parameter FULL = Climate.Parameter.m_186822_(-1.0F, 1.0F);
    /**
     * Surface entries are recognised by a depth parameter equal to one of these two, so both
     * bounds must match exactly.
     */
    private static final Climate.Parameter DEPTH_SURFACE_LOW = Climate.Parameter.m_186820_(0.0F);
    private static final Climate.Parameter DEPTH_SURFACE_HIGH = Climate.Parameter.m_186820_(1.0F);

    // Lower continentalness bound used to recognise mushroom island entries.
    private static final long MUSHROOM_CONT_FLOOR = Climate.Parameter.m_186822_(-0.11F, 1.0F).f_186813_();

    /**
     * Third parameter spans -0.19 to 0.6 and fifth spans 0.95 to 2.0, the rest are full range with
     * offset 0; being appended, it sits alongside any vanilla entry covering the same region
     * rather than replacing it.
     */
    private static final Climate.ParameterPoint DEEP_DARK_ISLAND = Climate.m_186798_(
            FULL, FULL,
            Climate.Parameter.m_186822_(-0.19F, 0.6F),
            FULL,
            Climate.Parameter.m_186822_(0.95F, 2.0F),
            FULL, 0.0F);

    /**
     * The original list is read from the callback at TAIL and replaced by a rebuilt one.
     */
    @Inject(method = "generateOverworldBiomes", at = @At("TAIL"), cancellable = true)
    private static void oceancore$injectOceanicBiomes(
            Function<ResourceKey<Biome>, Holder<Biome>> mapper,
            CallbackInfoReturnable<Climate.ParameterList<Holder<Biome>>> cir
    ) {
        // Replace the biome of every surface entry in the mushroom continentalness
        // range with mushroom fields, then add a deep dark island entry.
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> source =
                cir.getReturnValue().m_186850_();
        Holder<Biome> mushroom = mapper.apply(Biomes.f_48215_);
        Holder<Biome> deepDark = mapper.apply(Biomes.f_220594_);

        // Capacity leaves room for the single appended entry.
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> out = new ArrayList<>(source.size() + 1);
        for (Pair<Climate.ParameterPoint, Holder<Biome>> pair : source) {
            Climate.ParameterPoint point = pair.getFirst();
            if (oceancore$isMushroomIsland(point)) {
                out.add(Pair.of(point, mushroom));
            } else {
                out.add(pair);
            }
        }
        out.add(Pair.of(DEEP_DARK_ISLAND, deepDark));

        cir.setReturnValue(new Climate.ParameterList<>(out));
    }

    /**
     * The lower bound is compared in its encoded long form, which keeps float order; e.g. an entry
     * starting at -0.11 or 0.3 matches, one starting at -0.19 does not.
     */
    private static boolean oceancore$isMushroomIsland(Climate.ParameterPoint point) {
        return (point.f_186867_().equals(DEPTH_SURFACE_LOW)
                || point.f_186867_().equals(DEPTH_SURFACE_HIGH))
                && point.f_186865_().f_186813_() >= MUSHROOM_CONT_FLOOR;
    }
}
