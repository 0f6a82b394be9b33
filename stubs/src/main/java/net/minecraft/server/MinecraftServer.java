// Stand-in for Minecraft's MinecraftServer: only its initial spawn placement, vanilla's plain form: x 0, z 0 on the surface.
package net.minecraft.server;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ServerLevelData;

public final class MinecraftServer {
    private MinecraftServer() {
    }

    public static void setInitialSpawn(ServerLevel level, ServerLevelData levelData, boolean generateBonusChest, boolean debug) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        int y = generator.m_223235_(0, 0, Heightmap.Types.WORLD_SURFACE_WG, level, level.m_7726_().m_214994_());
        levelData.m_7250_(new BlockPos(0, y, 0), 0.0F);
    }
}
