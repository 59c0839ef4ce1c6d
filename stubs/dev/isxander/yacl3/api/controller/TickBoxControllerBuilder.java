// Stand-in for YACL's TickBoxControllerBuilder: an on/off tick box.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    private final Option<Boolean> option;

    private TickBoxControllerBuilder(Option<Boolean> option) {
        this.option = option;
    }

    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        return new TickBoxControllerBuilder(option);
    }

    public Option<Boolean> option() {
        return option;
    }

    @Override
    public Boolean accept(Boolean value) {
        if (value == null) throw new IllegalArgumentException("value must not be null");
        return value;
    }
}
