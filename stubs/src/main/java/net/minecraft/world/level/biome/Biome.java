// Stand-in for Minecraft's Biome: an entry of the biome registry; the mod reads nothing from it.
package net.minecraft.world.level.biome;

public final class Biome {
}
