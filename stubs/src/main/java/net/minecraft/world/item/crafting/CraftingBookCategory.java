// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The recipe book tab of a crafting recipe. */
public enum CraftingBookCategory implements StringRepresentable {
    BUILDING("building"),
    REDSTONE("redstone"),
    EQUIPMENT("equipment"),
    MISC("misc");

    public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.xmap(CraftingBookCategory::byName,
            CraftingBookCategory::getSerializedName);

    private final String name;

    CraftingBookCategory(String name) {
        this.name = name;
    }

    private static CraftingBookCategory byName(String name) {
        for (CraftingBookCategory category : values()) {
            if (category.name.equals(name)) {
                return category;
            }
        }
        // An unknown name gives MISC in this stub, while Minecraft's enum codec reports an error.
        return MISC;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
