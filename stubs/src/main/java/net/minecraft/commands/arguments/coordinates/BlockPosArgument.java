// Stand-in for Minecraft's BlockPosArgument: three coordinates, each an integer, "~" or "~n" (relative to the source).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    /** blockPos */
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /** getBlockPos: the coordinates resolved against the source's position */
    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        Coordinates coordinates = context.getArgument(name, Coordinates.class);
        Vec3 origin = context.getSource().m_81371_();
        return new BlockPos(coordinates.x().resolve(origin.x), coordinates.y().resolve(origin.y), coordinates.z().resolve(origin.z));
    }

    @Override
    public Coordinates parse(Deque<String> words) throws CommandSyntaxException {
        if (words.size() < 3) {
            throw new CommandSyntaxException(() -> "Incomplete (expected 3 coordinates)");
        }
        Coordinate x = Coordinate.parse(words.peek());
        words.pop();
        Coordinate y = Coordinate.parse(words.peek());
        words.pop();
        Coordinate z = Coordinate.parse(words.peek());
        words.pop();
        return new Coordinates(x, y, z);
    }

    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
    }

    public record Coordinate(boolean relative, int value) {
        static Coordinate parse(String word) throws CommandSyntaxException {
            // Only ~ and plain integers are read here, while Minecraft's BlockPosArgument also
            // takes ^ coordinates, which are relative to the direction the source faces.
            boolean relative = word.startsWith("~");
            String number = relative ? word.substring(1) : word;
            try {
                return new Coordinate(relative, relative && number.isEmpty() ? 0 : Integer.parseInt(number));
            } catch (NumberFormatException exception) {
                throw new CommandSyntaxException(() -> "Expected integer, found '" + word + "'");
            }
        }

        int resolve(double origin) {
            return relative ? Mth.m_14107_(origin) + value : value;
        }
    }
}
