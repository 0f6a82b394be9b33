// Stand-in for Minecraft's Component: plain text, which is a Brigadier message.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** literal */
    static Component m_237113_(String text) {
        // This gives a bare record with no style or siblings, whereas Minecraft's literal gives a
        // MutableComponent.
        return new Literal(text);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }
    }
}
