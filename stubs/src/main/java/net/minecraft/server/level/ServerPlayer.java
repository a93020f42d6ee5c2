// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import org.jspecify.annotations.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A player on the server. Messages to it print to standard output; the menus it opens are
 * mirrored to the client through {@link MinecraftServer.ClientLink}.
 */
public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private ClientInformation clientInformation;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
        this.clientInformation = information;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    // --- messages ---

    @Override
    public void sendSystemMessage(Component message) {
        // Prints to standard output in this stub. Minecraft sends the message to the player's
        // client.
        System.out.println(message.getString());
    }

    @Override
    public void sendOverlayMessage(Component message) {
        System.out.println("[" + message.getString() + "]");
    }

    @Override
    public boolean acceptsFailure() { return true; }

    /** The source for commands this player types. */
    public CommandSourceStack createCommandSourceStack() {
        // In this stub any operator gets level 4 and everyone else gets 0. Minecraft uses the
        // level stored with the player's operator entry.
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), level(),
                server.getPlayerList().isOp(new net.minecraft.server.players.NameAndId(getGameProfile())) ? 4 : 0,
                getGameProfile().name(), getDisplayName(), server, this);
    }

    // --- menus ---

    private int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return provider == null ? OptionalInt.empty() : openMenu(provider, buf -> {});
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (hasContainerOpen()) closeContainer();
        int id = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // The extra data goes to the client link in a fresh buffer, where NeoForge sends it with
        // the open-screen packet.
        RegistryFriendlyByteBuf extra = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraDataWriter.accept(extra);
        containerMenu = menu;
        menu.setSynchronizer(MinecraftServer.clientLink().openMenu(this, menu, provider.getDisplayName(), extra));
        menu.sendAllDataToRemote();
        return OptionalInt.of(id);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        MinecraftServer.clientLink().closeMenu(this);
    }

    // --- moving ---

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
            float xRot, boolean setCamera) {
        ServerLevel from = level();
        boolean listed = from.players().contains(this);
        super.teleportTo(level, x, y, z, relatives, yRot, xRot, setCamera);
        if (from != level && listed) {
            server.getPlayerList().movePlayer(this, from, level);
            ResourceKey<Level> fromKey = from.dimension();
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.dimension()));
        }
        // This always returns true in this stub, and the dimension-change event is posted only for
        // a player that was in the old level's list.
        return true;
    }

    /** One server tick: the entity's tick, then the open menu sends its changes. */
    @Override
    public void tick() {
        super.tick();
        if (hasContainerOpen() && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }
}
