/*
 * Registers six biomes in a standalone registry, binds the three OceanCore biome tags with
 * deliberate overlaps, and checks how BiomeSelectionRules.resolve sorts them into interior, coast,
 * blocked and conflict sets under different config lists. Sets are compared through their sorted
 * string form.
 */
package net.pellatec.oceancore.worldgen.biome;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.pellatec.oceancore.TestConfig;

import org.junit.jupiter.api.Test;

class BiomeSelectionRulesTest {
    private static final Registry<Biome> BIOMES = new Registry<>(Registries.f_256952_);

    static {
        // terralith:moor is in no tag, so it can only enter through the config allowlist.
        for (String id : List.of("minecraft:plains", "minecraft:forest", "minecraft:beach", "minecraft:ocean", "minecraft:desert", "terralith:moor")) {
            BIOMES.register(ResourceLocation.m_135820_(id), new Biome());
        }
        // Beach is both allowed and coast, ocean is both coast and blocked, and forest is both
        // allowed and blocked.
        tag(OceanBiomeTagKeys.ISLAND_ALLOWED, "minecraft:plains", "minecraft:forest", "minecraft:beach", "minecraft:desert");
        tag(OceanBiomeTagKeys.ISLAND_COAST, "minecraft:beach", "minecraft:ocean");
        tag(OceanBiomeTagKeys.ISLAND_BLOCKED, "minecraft:ocean", "minecraft:forest");
    }

    private static void tag(TagKey<Biome> tag, String... ids) {
        BIOMES.bindTag(tag, Arrays.stream(ids).map(id -> BIOMES.holder(ResourceLocation.m_135820_(id))).toList());
    }

    @Test
    void blockedWinsOverAllowedAndCoastAndIsReportedAsConflict() {
        TestConfig.load(Map.of());
        BiomeFilterSet filters = BiomeSelectionRules.resolve(BIOMES);
        // Forest and ocean are blocked while also carrying another tag, so they are reported as
        // conflicts.
        assertEquals("[minecraft:forest, minecraft:ocean]", filters.conflicts().toString());
        // Beach, allowed and coast, ends up only as coast: it is neither interior nor a conflict.
        assertEquals("[minecraft:beach]", filters.coastBiomes().toString());
        assertEquals("[minecraft:desert, minecraft:plains]", filters.interiorBiomes().toString());
        assertEquals("[minecraft:forest, minecraft:ocean]", filters.blockedBiomes().toString());
    }

    @Test
    void configListsAddExistingBiomesOnly() {
        TestConfig.load(Map.of(
            "BIOME_ALLOWLIST", List.of("terralith:moor", "terralith:missing"),
            "BIOME_BLACKLIST", List.of("minecraft:desert")));
        BiomeFilterSet filters = BiomeSelectionRules.resolve(BIOMES);
        // The registered moor is added and the unregistered id is dropped. Desert, now
        // blacklisted, leaves the interior set.
        assertEquals("[minecraft:plains, terralith:moor]", filters.interiorBiomes().toString());
        // Desert joins the conflicts because it is still tagged as allowed.
        assertEquals("[minecraft:desert, minecraft:forest, minecraft:ocean]", filters.conflicts().toString());
    }
}
