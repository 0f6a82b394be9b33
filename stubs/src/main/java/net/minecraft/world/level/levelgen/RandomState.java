// Stand-in for Minecraft's RandomState: the generator's noise router with every noise wired to a seeded
// noise instance, and the climate sampler built on it.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final NoiseRouter router;
    private final Climate.Sampler sampler;

    private RandomState(NoiseGeneratorSettings settings, long seed) {
        Map<ResourceLocation, NormalNoise> instances = new HashMap<>();
        DensityFunction.Visitor wiring = new DensityFunction.Visitor() {
            @Override
            public DensityFunction m_214017_(DensityFunction function) {
                return function;
            }

            @Override
            public DensityFunction.NoiseHolder visitNoise(DensityFunction.NoiseHolder holder) {
                ResourceLocation id = holder.f_223997_().m_203543_().map(ResourceKey::m_135782_)
                        .orElse(new ResourceLocation("minecraft", "unnamed"));
                NormalNoise noise = instances.computeIfAbsent(id,
                        key -> NormalNoise.create(seed, key, holder.f_223997_().m_203334_()));
                return new DensityFunction.NoiseHolder(holder.f_223997_(), noise);
            }
        };
        NoiseRouter source = settings.f_209353_();
        this.router = new NoiseRouter(
                source.f_209378_().m_207456_(wiring), source.f_209379_().m_207456_(wiring),
                source.f_209380_().m_207456_(wiring), source.f_209381_().m_207456_(wiring),
                source.f_209384_().m_207456_(wiring), source.f_224392_().m_207456_(wiring),
                source.f_209386_().m_207456_(wiring), source.f_209387_().m_207456_(wiring),
                source.f_209388_().m_207456_(wiring), source.f_209389_().m_207456_(wiring),
                source.f_209390_().m_207456_(wiring), source.f_209391_().m_207456_(wiring),
                source.f_209392_().m_207456_(wiring), source.f_209393_().m_207456_(wiring),
                source.f_209394_().m_207456_(wiring));
        this.sampler = new Climate.Sampler(router.f_209384_(), router.f_224392_(), router.f_209386_(),
                router.f_209387_(), router.f_209388_(), router.f_209389_());
    }

    /** create */
    public static RandomState m_255302_(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        // The noises getter and the settings' legacy random source flag are ignored: each noise
        // takes its parameters from its own holder, whereas Minecraft resolves them through the
        // getter and seeds them from the world seed's positional random.
        return new RandomState(settings, seed);
    }

    public NoiseRouter router() {
        return router;
    }

    public Climate.Sampler sampler() {
        return sampler;
    }
}
