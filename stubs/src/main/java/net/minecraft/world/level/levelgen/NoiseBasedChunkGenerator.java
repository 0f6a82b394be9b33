// Stand-in for Minecraft's NoiseBasedChunkGenerator: a block is solid where the random state's final density is
// above 0, sampled at the corners of the noise cells and interpolated within them; elsewhere the fluid picker
// gives fluid below its level, or air.
package net.minecraft.world.level.levelgen;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** settings */
    private final Holder<NoiseGeneratorSettings> f_64318_;
    /** globalFluidPicker */
    private final Supplier<Aquifer.FluidPicker> f_188607_;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.f_64318_ = settings;
        this.f_188607_ = Suppliers.memoize(() -> {
            NoiseGeneratorSettings value = settings.m_203334_();
            Aquifer.FluidStatus lava = new Aquifer.FluidStatus(-54, Blocks.f_49991_.m_49966_());
            Aquifer.FluidStatus fluid = new Aquifer.FluidStatus(value.f_64444_(), value.f_64441_());
            return (x, y, z) -> y < Math.min(-54, value.f_64444_()) ? lava : fluid;
        });
    }

    /** generatorSettings */
    public Holder<NoiseGeneratorSettings> m_224341_() {
        return f_64318_;
    }

    @Override
    public int m_6337_() {
        return f_64318_.m_203334_().f_64444_();
    }

    @Override
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        NoiseSettings noise = f_64318_.m_203334_().f_64439_();
        // The level argument is ignored, so the column spans the noise settings' full height,
        // where Minecraft first clamps that range to the level's build height; aquifers, ore veins
        // and blending are left out too, so fluid comes only from the global picker.
        CellColumns cells = new CellColumns(noise, randomState.router().f_209391_(), Math.floorDiv(x, noise.getCellWidth()),
                Math.floorDiv(z, noise.getCellWidth()));
        Aquifer.FluidPicker picker = f_188607_.get();
        for (int y = noise.minY() + noise.height() - 1; y >= noise.minY(); y--) {
            if (cells.density(x, y, z) > 0.0D
                    || type.stopsAtFluid() && !picker.computeFluid(x, y, z).at(y).m_60795_()) {
                return y + 1;
            }
        }
        return noise.minY();
    }

    @Override
    public ChunkAccess fillFromNoise(ChunkPos pos, RandomState randomState) {
        NoiseGeneratorSettings settings = f_64318_.m_203334_();
        NoiseSettings noise = settings.f_64439_();
        ChunkAccess chunk = new ChunkAccess(pos, noise.minY(), noise.height());
        Aquifer.FluidPicker picker = f_188607_.get();
        int cellWidth = noise.getCellWidth();
        for (int cellX = 0; cellX < 16 / cellWidth; cellX++) {
            for (int cellZ = 0; cellZ < 16 / cellWidth; cellZ++) {
                CellColumns cells = new CellColumns(noise, randomState.router().f_209391_(),
                        Math.floorDiv(pos.m_45604_(), cellWidth) + cellX, Math.floorDiv(pos.m_45605_(), cellWidth) + cellZ);
                for (int dx = 0; dx < cellWidth; dx++) {
                    for (int dz = 0; dz < cellWidth; dz++) {
                        int x = pos.m_45604_() + cellX * cellWidth + dx;
                        int z = pos.m_45605_() + cellZ * cellWidth + dz;
                        for (int y = noise.minY(); y < noise.minY() + noise.height(); y++) {
                            BlockState state = cells.density(x, y, z) > 0.0D ? settings.f_64440_() : picker.computeFluid(x, y, z).at(y);
                            chunk.setBlockState(x, y, z, state);
                        }
                    }
                }
            }
        }
        return chunk;
    }

    /** The final density at the corners of one column of noise cells, evaluated on demand and interpolated. */
    private static final class CellColumns {
        private final NoiseSettings noise;
        private final DensityFunction finalDensity;
        private final int cellX;
        private final int cellZ;
        private final double[][] corners;

        private CellColumns(NoiseSettings noise, DensityFunction finalDensity, int cellX, int cellZ) {
            this.noise = noise;
            this.finalDensity = finalDensity;
            this.cellX = cellX;
            this.cellZ = cellZ;
            this.corners = new double[noise.height() / noise.getCellHeight() + 1][];
        }

        private double[] corners(int cellY) {
            if (corners[cellY] == null) {
                int width = noise.getCellWidth();
                int y = noise.minY() + cellY * noise.getCellHeight();
                double[] values = new double[4];
                for (int corner = 0; corner < 4; corner++) {
                    values[corner] = finalDensity.compute(new DensityFunction.SinglePointContext(
                            (cellX + (corner & 1)) * width, y, (cellZ + (corner >> 1)) * width));
                }
                corners[cellY] = values;
            }
            return corners[cellY];
        }

        private double density(int x, int y, int z) {
            int width = noise.getCellWidth();
            int height = noise.getCellHeight();
            int cellY = Math.min((y - noise.minY()) / height, corners.length - 2);
            double fx = (x - cellX * width) / (double) width;
            double fz = (z - cellZ * width) / (double) width;
            double fy = (y - noise.minY() - cellY * height) / (double) height;
            double below = horizontal(corners(cellY), fx, fz);
            double above = horizontal(corners(cellY + 1), fx, fz);
            return below + fy * (above - below);
        }

        private static double horizontal(double[] values, double fx, double fz) {
            double north = values[0] + fx * (values[1] - values[0]);
            double south = values[2] + fx * (values[3] - values[2]);
            return north + fz * (south - north);
        }
    }
}
