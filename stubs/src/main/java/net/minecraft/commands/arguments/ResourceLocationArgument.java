// Stand-in for Minecraft's ResourceLocationArgument: one word read as a resource location (namespace minecraft by default).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public final class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** id */
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    /** getId */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(Deque<String> words) throws CommandSyntaxException {
        String word = words.peek();
        ResourceLocation location = ResourceLocation.m_135820_(word);
        if (location == null) {
            throw new CommandSyntaxException(() -> "Invalid ID: " + word);
        }
        words.pop();
        return location;
    }
}
