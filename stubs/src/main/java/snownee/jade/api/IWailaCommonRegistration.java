// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

/** Where a plugin registers its server data providers. */
public interface IWailaCommonRegistration {
    /** The provider runs for blocks whose block entity (or block) is an instance of {@code blockOrBlockEntityClass}. */
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<?> blockOrBlockEntityClass);
}
