// Stand-in for Minecraft's DedicatedServerProperties: server.properties, of which only level-type is read.
package net.minecraft.server.dedicated;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class DedicatedServerProperties {
    private static final ResourceLocation NORMAL = new ResourceLocation("minecraft", "normal");

    private final Properties properties;
    private final String levelType;

    public DedicatedServerProperties(Properties properties) {
        this.properties = properties;
        this.levelType = properties.getProperty("level-type", NORMAL.toString());
    }

    public Properties properties() {
        return properties;
    }

    public WorldDimensions createDimensions(RegistryAccess registryAccess) {
        Registry<WorldPreset> presets = registryAccess.m_175515_(Registries.f_256729_);
        String type = levelType.trim();
        // Only default and normal are mapped to the normal preset here, while Minecraft also maps
        // the legacy name largebiomes to large_biomes; this stub looks largebiomes up as is.
        ResourceLocation id = type.equalsIgnoreCase("default") || type.equalsIgnoreCase("normal")
                ? NORMAL : ResourceLocation.m_135820_(type.toLowerCase(Locale.ROOT));
        Holder<WorldPreset> preset = presets.m_203636_(ResourceKey.m_135785_(Registries.f_256729_, id == null ? NORMAL : id))
                .orElseGet(() -> presets.m_255043_(ResourceKey.m_135785_(Registries.f_256729_, NORMAL)));
        return preset.m_203334_().m_247748_();
    }

    public void store(Path path) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path)) {
            properties.store(writer, "Minecraft server properties");
        }
    }
}
