// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Who receives a command's feedback (a player, the server console). */
public interface CommandSource {
    CommandSource NULL = new CommandSource() {
        public void sendSystemMessage(Component message) {
        }

        public boolean acceptsFailure() {
            return false;
        }
    };

    void sendSystemMessage(Component message);

    boolean acceptsFailure();
}
