// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * A class whose static {@code @SubscribeEvent} methods the start registers: mod-bus events
 * (those implementing {@link net.neoforged.fml.event.IModBusEvent}) on the mod bus, the others on
 * {@code NeoForge.EVENT_BUS}, only on the sides listed in {@link #value()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
