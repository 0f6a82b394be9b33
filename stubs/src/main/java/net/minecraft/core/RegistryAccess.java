// Stand-in for Minecraft's RegistryAccess: the loaded registries by registry key.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryAccess {
    private final Map<ResourceLocation, Registry<?>> registries;

    public RegistryAccess(Map<ResourceLocation, Registry<?>> registries) {
        this.registries = registries;
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<T>> registryKey) {
        Registry<?> registry = registries.get(registryKey.m_135782_());
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + registryKey);
        }
        return (Registry<T>) registry;
    }
}
