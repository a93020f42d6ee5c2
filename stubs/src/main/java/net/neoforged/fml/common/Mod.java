// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/** Marks the mod's entry class; the start constructs it with the mod bus and the container. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    /** The sides on which the class is loaded. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
