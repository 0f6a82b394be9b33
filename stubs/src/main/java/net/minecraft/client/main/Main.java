// Stand-in for Minecraft's client entry point: loads the mod with its common and client configs and the data packs,
// opens the Create World screen, prints the world types it lists and the one selected, and exits. Nothing is drawn.
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraftforge.fml.ModLoader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        ModLoader.load(Path.of("").toAbsolutePath(), true);
        CreateWorldScreen screen = new CreateWorldScreen(RegistryDataLoader.load().m_175515_(Registries.f_256729_));
        WorldCreationUiState state = screen.getUiState();
        List<ResourceLocation> ids = state.m_267815_().stream().map(Main::id).toList();
        Language language = Language.load(ids.stream().map(ResourceLocation::m_135827_).distinct().toList());
        for (ResourceLocation id : ids) {
            System.out.println("World type: " + name(language, id) + " (" + id + ")");
        }
        ResourceLocation selected = id(state.getWorldType());
        System.out.println("Selected world type: " + name(language, selected) + " (" + selected + ")");
    }

    private static ResourceLocation id(WorldCreationUiState.WorldTypeEntry entry) {
        return entry.f_267398_().m_203543_().orElseThrow().m_135782_();
    }

    private static String name(Language language, ResourceLocation id) {
        return language.getOrDefault("generator." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }
}
