// Stand-in for YACL's OptionDescription: the lines of text describing an option.
package dev.isxander.yacl3.api;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class OptionDescription {
    private final List<Component> lines;

    private OptionDescription(List<Component> lines) {
        this.lines = lines;
    }

    public static OptionDescription of(Component... lines) {
        return new OptionDescription(List.of(lines));
    }

    public List<Component> lines() {
        return lines;
    }
}
