// Stand-in for Minecraft's NormalNoise: a plain smooth gradient noise, seeded from the world seed and the
// noise's id, summed over octaves from firstOctave with the given amplitudes; values roughly in [-1, 1].
// It does not reproduce Minecraft's numbers.
package net.minecraft.world.level.levelgen.synth;

import java.util.List;
import java.util.Random;

import net.minecraft.resources.ResourceLocation;

public final class NormalNoise {
    private static final int[][] GRADIENTS = {
        {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1},
        {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}, {1, 1, 0}, {0, -1, 1}, {-1, 1, 0}, {0, -1, -1}
    };
    /** brings the normalised octave sum to a spread like Minecraft's (most values within about ±0.7) */
    private static final double VALUE_FACTOR = 1.6D;

    private final Octave[] octaves;
    private final double valueFactor;

    private NormalNoise(Octave[] octaves, double valueFactor) {
        this.octaves = octaves;
        this.valueFactor = valueFactor;
    }

    public static NormalNoise create(long seed, ResourceLocation id, NoiseParameters parameters) {
        Random random = new Random(seed * 31L + id.toString().hashCode());
        List<Double> amplitudes = parameters.amplitudes();
        Octave[] octaves = new Octave[amplitudes.size()];
        double total = 0.0D;
        for (int i = 0; i < octaves.length; i++) {
            double frequency = Math.pow(2.0D, parameters.firstOctave() + i);
            double weight = amplitudes.get(i) / Math.pow(2.0D, i);
            octaves[i] = new Octave(random, frequency, weight);
            total += Math.abs(weight);
        }
        return new NormalNoise(octaves, total == 0.0D ? 0.0D : VALUE_FACTOR / total);
    }

    /**
     * Sums one set of octaves, where Minecraft's NormalNoise adds two Perlin noises, the second
     * sampled at slightly scaled coordinates; input coordinates are also not wrapped, as
     * Minecraft's Perlin noise does to keep precision at large values.
     */
    public double getValue(double x, double y, double z) {
        double sum = 0.0D;
        for (Octave octave : octaves) {
            if (octave.weight != 0.0D) {
                sum += octave.weight * octave.sample(x * octave.frequency, y * octave.frequency, z * octave.frequency);
            }
        }
        return sum * valueFactor;
    }

    /** NoiseParameters(firstOctave, amplitudes), as the datapack's noise files give them. */
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
    }

    /** One octave: gradient noise on an integer lattice, shuffled and offset by the seed. */
    private static final class Octave {
        private final int[] permutation = new int[512];
        private final double offsetX;
        private final double offsetY;
        private final double offsetZ;
        private final double frequency;
        private final double weight;

        private Octave(Random random, double frequency, double weight) {
            this.frequency = frequency;
            this.weight = weight;
            this.offsetX = random.nextDouble() * 256.0D;
            this.offsetY = random.nextDouble() * 256.0D;
            this.offsetZ = random.nextDouble() * 256.0D;
            for (int i = 0; i < 256; i++) {
                permutation[i] = i;
            }
            for (int i = 255; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int swap = permutation[i];
                permutation[i] = permutation[j];
                permutation[j] = swap;
            }
            System.arraycopy(permutation, 0, permutation, 256, 256);
        }

        private double sample(double x, double y, double z) {
            x += offsetX;
            y += offsetY;
            z += offsetZ;
            int cellX = (int) Math.floor(x);
            int cellY = (int) Math.floor(y);
            int cellZ = (int) Math.floor(z);
            double fx = x - cellX;
            double fy = y - cellY;
            double fz = z - cellZ;
            int ix = cellX & 255;
            int iy = cellY & 255;
            int iz = cellZ & 255;
            double u = fade(fx);
            double v = fade(fy);
            double w = fade(fz);
            double x00 = lerp(u, corner(ix, iy, iz, fx, fy, fz), corner(ix + 1, iy, iz, fx - 1, fy, fz));
            double x10 = lerp(u, corner(ix, iy + 1, iz, fx, fy - 1, fz), corner(ix + 1, iy + 1, iz, fx - 1, fy - 1, fz));
            double x01 = lerp(u, corner(ix, iy, iz + 1, fx, fy, fz - 1), corner(ix + 1, iy, iz + 1, fx - 1, fy, fz - 1));
            double x11 = lerp(u, corner(ix, iy + 1, iz + 1, fx, fy - 1, fz - 1), corner(ix + 1, iy + 1, iz + 1, fx - 1, fy - 1, fz - 1));
            return lerp(w, lerp(v, x00, x10), lerp(v, x01, x11));
        }

        private double corner(int ix, int iy, int iz, double dx, double dy, double dz) {
            int[] gradient = GRADIENTS[permutation[permutation[permutation[ix] + iy] + iz] & 15];
            return gradient[0] * dx + gradient[1] * dy + gradient[2] * dz;
        }

        private static double fade(double t) {
            return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
        }

        private static double lerp(double t, double from, double to) {
            return from + t * (to - from);
        }
    }
}
