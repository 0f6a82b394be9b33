// Stand-in for Minecraft's Blocks: the few blocks that generated terrain and the bonus chest are made of, by id.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new HashMap<>();

    public static final Block AIR = register("air", true, false);
    /** CAVE_AIR */
    public static final Block f_50627_ = register("cave_air", true, false);
    public static final Block STONE = register("stone", false, false);
    public static final Block WATER = register("water", false, true);
    /** LAVA */
    public static final Block f_49991_ = register("lava", false, true);
    public static final Block CHEST = register("chest", false, false);

    private Blocks() {
    }

    private static Block register(String path, boolean air, boolean fluid) {
        Block block = new Block(new ResourceLocation("minecraft", path), air, fluid);
        BY_ID.put(block.id(), block);
        return block;
    }

    /** The block of that id; a block the stand-in does not know stands as a solid block. */
    public static Block byId(ResourceLocation id) {
        // Minecraft's defaulted block registry gives air for an unknown id.
        return BY_ID.computeIfAbsent(id, key -> new Block(key, false, false));
    }
}
