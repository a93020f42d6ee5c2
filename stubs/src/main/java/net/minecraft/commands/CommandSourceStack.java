// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Who runs a command, where, and with what permission level. */
public class CommandSourceStack {
    /**
     * A fixed English message here; the game's message is a translatable text.
     */
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Component displayName;
    private final MinecraftServer server;
    private final @Nullable Entity entity;

    /**
     * The worldPosition and textName arguments are dropped here; the game keeps both and hands
     * them back from getPosition and getTextName.
     */
    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public @Nullable ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Vec2 getRotation() {
        return rotation;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
