// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.layout;

/** Whether a side (the GUI, or pipes and other blocks) may put into and take out of a slot. */
public record SimpleSlotAccessRules(boolean canInsert, boolean canExtract) {
}
