// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

/** A Jade plugin: registers its server data providers and its client tooltip components. */
public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
