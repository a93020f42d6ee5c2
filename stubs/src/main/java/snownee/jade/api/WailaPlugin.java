// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a Jade plugin class; Jade finds and loads it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WailaPlugin {
    /** A mod id the plugin needs, or empty. */
    String value() default "";
}
