// Stand-in for YACL's StringControllerBuilder: a text field that accepts any string.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class StringControllerBuilder implements ControllerBuilder<String> {
    public static StringControllerBuilder create(Option<String> option) {
        return new StringControllerBuilder();
    }

    @Override
    public String accept(String value) {
        return value;
    }
}
