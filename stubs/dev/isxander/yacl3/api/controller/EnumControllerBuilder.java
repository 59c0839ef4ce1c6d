// Stand-in for YACL's EnumControllerBuilder: cycles through an enum's constants.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.util.Arrays;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private final Option<E> option;
    private Class<E> enumClass;

    private EnumControllerBuilder(Option<E> option) {
        this.option = option;
    }

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        return new EnumControllerBuilder<>(option);
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    public Option<E> option() {
        return option;
    }

    /** The enum's constants; without enumClass they come from the option's default value. */
    public E[] values() {
        Class<E> type = enumClass;
        if (type == null) {
            E def = option.defaultValue();
            if (def == null) throw new IllegalStateException("enumClass must be set");
            type = def.getDeclaringClass();
        }
        return type.getEnumConstants();
    }

    @Override
    public E accept(E value) {
        if (value == null || !Arrays.asList(values()).contains(value)) {
            throw new IllegalArgumentException("not a constant of the enum: " + value);
        }
        return value;
    }
}
