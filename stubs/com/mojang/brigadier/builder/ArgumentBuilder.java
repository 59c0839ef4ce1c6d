// Stand-in for Brigadier's ArgumentBuilder: a command tree node (children, an optional command, and who may use it).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * Holds builders, while Brigadier's builder keeps built CommandNode children, returned by
     * getArguments.
     */
    public List<ArgumentBuilder<S, ?>> getChildren() {
        return Collections.unmodifiableList(children);
    }

    protected abstract T getThis();
}
