// Stand-in for YACL's StringControllerBuilder: a text field that accepts any string.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class StringControllerBuilder implements ControllerBuilder<String> {
    private final Option<String> option;

    private StringControllerBuilder(Option<String> option) {
        this.option = option;
    }

    public static StringControllerBuilder create(Option<String> option) {
        return new StringControllerBuilder(option);
    }

    public Option<String> option() {
        return option;
    }

    @Override
    public String accept(String value) {
        return value;
    }
}
