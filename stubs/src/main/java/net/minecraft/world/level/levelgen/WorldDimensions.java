// Stand-in for Minecraft's WorldDimensions: the overworld's generator; the other dimensions stay data.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonObject;

import net.minecraft.world.level.chunk.ChunkGenerator;

public record WorldDimensions(ChunkGenerator overworld, JsonObject otherDimensions) {
}
