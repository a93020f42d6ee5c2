// Stand-in for Brigadier, which cannot be had here: only what this mod calls.
package com.mojang.brigadier.exceptions;

/** A kind of command error. */
public interface CommandExceptionType {
}
