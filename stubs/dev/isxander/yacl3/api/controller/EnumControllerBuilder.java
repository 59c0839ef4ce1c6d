// Stand-in for YACL's EnumControllerBuilder: cycles through an enum's constants.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.util.Arrays;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private Class<E> enumClass;

    /**
     * Ignores the option here; YACL's builder keeps it to build that option's controller.
     */
    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        return new EnumControllerBuilder<>();
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    public E[] values() {
        return enumClass.getEnumConstants();
    }

    @Override
    public E accept(E value) {
        if (value == null || !Arrays.asList(values()).contains(value)) {
            throw new IllegalArgumentException("not a constant of the enum: " + value);
        }
        return value;
    }
}
