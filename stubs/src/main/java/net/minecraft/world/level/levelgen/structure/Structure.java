// Stand-in for Minecraft's Structure: one plain kind whose start sits at the chunk's centre on the surface.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class Structure {
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        int x = context.f_226628_().m_45604_() + 8;
        int z = context.f_226628_().m_45605_() + 8;
        int y = context.f_226622_().m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());
        // Always present here. Minecraft also rejects points outside the structure's biomes.
        return Optional.of(new GenerationStub(new BlockPos(x, y, z)));
    }

    /** GenerationContext(registryAccess f_226621_, chunkGenerator f_226622_, randomState f_226624_, chunkPos f_226628_, heightAccessor f_226629_) */
    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, RandomState f_226624_, ChunkPos f_226628_,
            LevelHeightAccessor f_226629_) {
    }

    /** GenerationStub(position f_226669_) */
    public record GenerationStub(BlockPos f_226669_) {
    }
}
