// Stand-in for Minecraft's MinecraftServer: only its initial spawn placement, vanilla's plain form: x 0, z 0 on the surface,
// with the bonus chest there when asked for.
package net.minecraft.server;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.MiscOverworldFeatures;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ServerLevelData;

public final class MinecraftServer {
    private MinecraftServer() {
    }

    /**
     * The debug flag is ignored here, unlike Minecraft, which gives a debug world its own spawn.
     */
    public static void setInitialSpawn(ServerLevel level, ServerLevelData levelData, boolean generateBonusChest, boolean debug) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        int y = generator.m_223235_(0, 0, Heightmap.Types.WORLD_SURFACE_WG, level, level.m_7726_().m_214994_());
        levelData.m_7250_(new BlockPos(0, y, 0), 0.0F);
        if (generateBonusChest) {
            level.m_9598_().m_175515_(Registries.f_256911_).m_203636_(MiscOverworldFeatures.f_195021_)
                    .ifPresent(feature -> feature.m_203334_().m_224953_(level, generator, level.f_46441_, new BlockPos(0, y, 0)));
        }
    }
}
