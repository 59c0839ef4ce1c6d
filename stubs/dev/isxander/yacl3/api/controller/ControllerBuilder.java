// Stand-in for YACL's ControllerBuilder: the only shared behaviour is vetting a value before it is stored.
package dev.isxander.yacl3.api.controller;

public interface ControllerBuilder<T> {
    /** Returns the value to store, or throws IllegalArgumentException if it is not allowed. */
    T accept(T value);
}
