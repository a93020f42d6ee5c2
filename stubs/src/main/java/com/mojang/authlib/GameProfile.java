// Stand-in for authlib, which cannot be had here: only what this mod calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's identity: id and name. */
public record GameProfile(UUID id, String name) {
}
