// Stand-in for Minecraft's WorldPreset: its dimensions, of which the overworld's generator is built on demand.
package net.minecraft.world.level.levelgen.presets;

import com.google.gson.JsonObject;

import java.util.function.Supplier;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPreset {
    private final Supplier<ChunkGenerator> overworld;
    private final JsonObject otherDimensions;

    public WorldPreset(Supplier<ChunkGenerator> overworld, JsonObject otherDimensions) {
        this.overworld = overworld;
        this.otherDimensions = otherDimensions;
    }

    /** createWorldDimensions */
    public WorldDimensions m_247748_() {
        return new WorldDimensions(overworld.get(), otherDimensions);
    }
}
