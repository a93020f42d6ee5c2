// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

import snownee.jade.api.ITooltip;

/** A tooltip as a list of lines, each maybe tagged. */
public final class SimpleTooltip implements ITooltip {
    private record Line(Component text, @Nullable Identifier tag) {
    }

    private final List<Line> lines = new ArrayList<>();

    @Override
    public void add(Component line) {
        lines.add(new Line(line, null));
    }

    @Override
    public void add(Component line, Identifier tag) {
        lines.add(new Line(line, tag));
    }

    @Override
    public void remove(Identifier tag) {
        lines.removeIf(line -> Objects.equals(line.tag(), tag));
    }

    @Override
    public List<Component> getLines() {
        return lines.stream().map(Line::text).toList();
    }
}
