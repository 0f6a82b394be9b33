/*
 * Pairs a world seed with the noise-settings profile it uses.
 */
package net.pellatec.oceancore.worldgen.state;

public record OceanWorldgenContext(
		long seed,
		OceanNoiseSettingsProfile profile
) {
}
