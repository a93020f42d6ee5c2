// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.slot;

import net.neoforged.neoforge.transfer.resource.Resource;

/** Names one slot of a storage; a storage's layout maps it to an index. */
public interface ResourceSlotId<R extends Resource> {
}
