// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players on the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Operators are held as bare ids, with no level and no file, unlike Minecraft's saved operator
     * list.
     */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Puts a player into its level and the list, then tells the game it logged in. */
    public void placeNewPlayer(ServerPlayer player) {
        // Joining here only updates the lists, the name cache and advancements. Minecraft also
        // loads the player's saved data and sends the join packets.
        players.add(player);
        server.services().nameToIdCache().add(new NameAndId(player.getGameProfile()));
        player.level().addNewPlayer(player);
        player.getAdvancements().reload(server.getAdvancements());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Takes a player out (logging out). */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.hasContainerOpen()) player.closeContainer();
        player.level().removePlayerImmediately(player);
        players.remove(player);
    }

    /** Makes the player an operator (permission level 4), as {@code /op} does. */
    public void op(NameAndId player) {
        ops.add(player.id());
    }

    /** Takes operator rights away, as {@code /deop} does. */
    public void deop(NameAndId player) {
        ops.remove(player.id());
    }

    public boolean isOp(NameAndId player) {
        return ops.contains(player.id());
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    /** Moves a player into another level's list (teleports across dimensions). */
    public void movePlayer(ServerPlayer player, ServerLevel from, ServerLevel to) {
        from.removePlayerImmediately(player);
        to.addNewPlayer(player);
    }
}
