/*
 * Bundles preset and noise-settings ids with sea level and vertical bounds.
 */
package net.pellatec.oceancore.worldgen.state;

import net.minecraft.resources.ResourceLocation;

public record OceanNoiseSettingsProfile(
		ResourceLocation worldPresetId,
		ResourceLocation noiseSettingsId,
		int seaLevel,
		int minY,
		int worldHeight
) {
}
