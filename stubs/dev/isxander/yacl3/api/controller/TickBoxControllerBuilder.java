// Stand-in for YACL's TickBoxControllerBuilder: an on/off tick box.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    /**
     * Ignores the option; YACL's builder keeps it for its controller.
     */
    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        return new TickBoxControllerBuilder();
    }

    @Override
    public Boolean accept(Boolean value) {
        if (value == null) throw new IllegalArgumentException("value must not be null");
        return value;
    }
}
