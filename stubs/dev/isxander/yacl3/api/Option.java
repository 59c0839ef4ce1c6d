// Stand-in for YACL's Option: a named value bound to a getter/setter and vetted by a controller.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class Option<T> {
    private final Component name;
    private final OptionDescription description;
    private final T defaultValue;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private ControllerBuilder<T> controller;

    private Option(Component name, OptionDescription description, T defaultValue, Supplier<T> getter, Consumer<T> setter) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
        this.getter = getter;
        this.setter = setter;
    }

    public static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    public Component name() {
        return name;
    }

    public OptionDescription description() {
        return description;
    }

    public T defaultValue() {
        return defaultValue;
    }

    /** The current value, read through the binding's getter. */
    public T value() {
        return getter.get();
    }

    public ControllerBuilder<T> controller() {
        return controller;
    }

    /** Stores the value the controller accepts through the binding's setter. */
    public void requestSet(T value) {
        // Writes through the setter at once, while YACL's requestSet only stores a pending value
        // that applyValue later writes.
        setter.accept(controller.accept(value));
    }

    public static final class Builder<T> {
        private Component name;
        private OptionDescription description = OptionDescription.of();
        private T defaultValue;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;

        private Builder() {
        }

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.defaultValue = defaultValue;
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        /**
         * A missing name or binding is not rejected here, while YACL's builder checks both before
         * building.
         */
        public Option<T> build() {
            Option<T> option = new Option<>(name, description, defaultValue, getter, setter);
            option.controller = controller.apply(option);
            return option;
        }
    }
}
