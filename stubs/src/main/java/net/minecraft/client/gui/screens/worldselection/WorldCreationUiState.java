// Stand-in for Minecraft's WorldCreationUiState: the world types that the Create World screen lists and the selected one.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class WorldCreationUiState {
    private final List<WorldTypeEntry> normalPresetList;
    private WorldTypeEntry worldType;

    public WorldCreationUiState(List<WorldTypeEntry> normalPresetList, WorldTypeEntry worldType) {
        this.normalPresetList = List.copyOf(normalPresetList);
        this.worldType = worldType;
    }

    /** getNormalPresetList */
    public List<WorldTypeEntry> m_267815_() {
        return normalPresetList;
    }

    /** setWorldType */
    public void m_267576_(WorldTypeEntry entry) {
        this.worldType = entry;
    }

    public WorldTypeEntry getWorldType() {
        return worldType;
    }

    /** WorldTypeEntry(preset f_267398_) */
    public record WorldTypeEntry(Holder<WorldPreset> f_267398_) {
    }
}
