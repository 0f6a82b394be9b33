// Stand-in for Minecraft's CreateWorldScreen: builds its UI state from the world presets of tag minecraft:normal,
// with vanilla's default (minecraft:normal) selected. Nothing is drawn.
package net.minecraft.client.gui.screens.worldselection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public class CreateWorldScreen {
    private static final ResourceLocation NORMAL = new ResourceLocation("minecraft", "normal");

    /** uiState */
    private final WorldCreationUiState f_267389_;

    public CreateWorldScreen(Registry<WorldPreset> presets) {
        List<WorldCreationUiState.WorldTypeEntry> entries = new ArrayList<>();
        WorldCreationUiState.WorldTypeEntry selected = null;
        for (Holder<WorldPreset> preset : presets.m_206058_(TagKey.m_203882_(Registries.f_256729_, NORMAL))) {
            WorldCreationUiState.WorldTypeEntry entry = new WorldCreationUiState.WorldTypeEntry(preset);
            entries.add(entry);
            if (preset.m_203565_(ResourceKey.m_135785_(Registries.f_256729_, NORMAL))) {
                selected = entry;
            }
        }
        this.f_267389_ = new WorldCreationUiState(entries, selected);
    }

    public WorldCreationUiState getUiState() {
        return f_267389_;
    }
}
