/*
 * Carries one controller GUI action to the server as a controller position, an Action and two long
 * slots. The meaning of the slots depends on the action, and each static factory fills them for
 * one action, leaving unused slots at 0. ModNetwork.handleQuarryAction decodes the slots by the
 * same rules, so any factory and its matching case there must change together. Action is sent as
 * its ordinal.
 */
package com.zenrerel.network;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.controller.DepthMode;

import io.netty.buffer.ByteBuf;

import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.ByIdMap;
import net.minecraft.world.level.ChunkPos;

/**
 * Client-to-server requests from the controller GUI: toggle a chunk in the selection, start/stop
 * mining, or ask for an up-to-date minimap snapshot. Requiring a currently open
 * {@link QuarryControllerMenu} keeps arbitrary block-entity probing out of the payload.
 */
public record QuarryActionPayload(BlockPos controllerPos, Action action, long chunk, long to) implements CustomPacketPayload {

    public static final Type<QuarryActionPayload> TYPE = new Type<>(ZenreRel.rl("quarry_action"));

    /**
     * Both slots are written as VarLongs, so small values such as ordinals and revisions take few
     * bytes.
     */
    public static final StreamCodec<ByteBuf, QuarryActionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, QuarryActionPayload::controllerPos,
            Action.STREAM_CODEC, QuarryActionPayload::action,
            ByteBufCodecs.VAR_LONG, QuarryActionPayload::chunk,
            ByteBufCodecs.VAR_LONG, QuarryActionPayload::to,
            QuarryActionPayload::new);

    /**
     * For actions that take no argument, such as START, STOP, CLEAR_SELECTION and SCAN_SPACE, the
     * handler ignores both slots.
     */
    public static QuarryActionPayload of(BlockPos controllerPos, Action action) {
        return new QuarryActionPayload(controllerPos, action, 0, 0);
    }

    public static QuarryActionPayload setQueued(BlockPos controllerPos, ChunkPos chunk, boolean queued) {
        return new QuarryActionPayload(controllerPos,
                queued ? Action.ADD_CHUNK : Action.REMOVE_CHUNK, chunk.pack(), 0);
    }

    /**
     * Each box corner is a packed ChunkPos; the server unpacks chunk and to and passes them as the
     * two corners.
     */
    public static QuarryActionPayload setBoxQueued(BlockPos controllerPos, ChunkPos from, ChunkPos to,
                                                   boolean queued) {
        return new QuarryActionPayload(controllerPos,
                queued ? Action.ADD_BOX : Action.REMOVE_BOX, from.pack(), to.pack());
    }

    /** Ask the quarry to re-send its terrain/progress snapshot ({@code since} is the last revision seen). */
    public static QuarryActionPayload requestMinimap(BlockPos controllerPos, int since) {
        // The int revision is widened to long here, and the server narrows it back with an (int)
        // cast.
        return new QuarryActionPayload(controllerPos, Action.REQUEST_MINIMAP, since, 0);
    }

    /** Ask for the whole-transfer-radius map behind the planner; {@code to == 1} marks it. */
    public static QuarryActionPayload requestPlanner(BlockPos controllerPos, int since) {
        return new QuarryActionPayload(controllerPos, Action.REQUEST_MINIMAP, since, 1);
    }

    public static QuarryActionPayload setAsteroidQueued(BlockPos controllerPos, int asteroid, boolean queued) {
        return new QuarryActionPayload(controllerPos,
                queued ? Action.ADD_ASTEROID : Action.REMOVE_ASTEROID, asteroid, 0);
    }

    public static QuarryActionPayload analyzeAsteroid(BlockPos controllerPos, int asteroid) {
        return new QuarryActionPayload(controllerPos, Action.ANALYZE_ASTEROID, asteroid, 0);
    }

    /**
     * dx and dz are packed as ChunkPos.pack so each keeps its own 32 bits and negative offsets
     * survive. The server unpacks them with ChunkPos.unpack.
     */
    public static QuarryActionPayload transferSatellite(BlockPos controllerPos, int dx, int dz) {
        return new QuarryActionPayload(controllerPos, Action.TRANSFER_SATELLITE,
                ChunkPos.pack(dx, dz), 0);
    }

    /**
     * The server turns this ordinal back into a mode with DepthMode.byOrdinal, so the DepthMode
     * order must match on both sides.
     */
    public static QuarryActionPayload setDepthMode(BlockPos controllerPos, DepthMode mode) {
        return new QuarryActionPayload(controllerPos, Action.SET_DEPTH_MODE, mode.ordinal(), 0);
    }

    /**
     * The floor Y may be negative and is stored as a long; the server casts it back to int.
     */
    public static QuarryActionPayload setFloorY(BlockPos controllerPos, int y) {
        return new QuarryActionPayload(controllerPos, Action.SET_FLOOR_Y, y, 0);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Each constant's ordinal is its wire id, so reordering or inserting constants changes the
     * protocol. New constants belong at the end, with a new ModNetwork.VERSION.
     */
    public enum Action {
        ADD_CHUNK, REMOVE_CHUNK, START, STOP, REQUEST_MINIMAP, CLEAR_SELECTION, SET_DEPTH_MODE,
        ADD_ASTEROID, REMOVE_ASTEROID, SCAN_SPACE, SET_FLOOR_Y, ANALYZE_ASTEROID, ADD_BOX, REMOVE_BOX,
        TRANSFER_SATELLITE;

        /**
         * Maps ids 0 to 14 onto the 15 constants. With OutOfBoundsStrategy.ZERO, an id outside
         * that range decodes as ordinal 0, ADD_CHUNK.
         */
        private static final IntFunction<Action> BY_ID = ByIdMap.continuous(Action::ordinal, values(),
                ByIdMap.OutOfBoundsStrategy.ZERO);

        /**
         * Writes the ordinal as a VarInt and reads it back through BY_ID.
         */
        public static final StreamCodec<ByteBuf, Action> STREAM_CODEC =
                ByteBufCodecs.idMapper(BY_ID, Action::ordinal);
    }
}
