// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

/** Names a standalone model (one not tied to a block or item); the baked model has type T. */
public final class StandaloneModelKey<T> {
    private final Supplier<String> nameSupplier;

    public StandaloneModelKey(Supplier<String> nameSupplier) {
        this.nameSupplier = nameSupplier;
    }

    public String getName() {
        return nameSupplier.get();
    }

    @Override
    public String toString() {
        return "StandaloneModelKey[" + getName() + "]";
    }
}
