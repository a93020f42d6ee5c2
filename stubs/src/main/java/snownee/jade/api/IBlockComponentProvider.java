// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

/** Client side: adds lines to a block's tooltip. */
public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor> {
}
