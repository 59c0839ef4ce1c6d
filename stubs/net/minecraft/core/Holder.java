// Stand-in for the game's Holder: the one handle a registry keeps for each of its values.
package net.minecraft.core;

public class Holder<T> {
    private final T value;

    public Holder(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }
}
