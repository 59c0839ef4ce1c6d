// Stand-in for Brigadier's Suggestions: a sorted list of completion texts.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Suggestions {
    /**
     * Holds plain strings, while Brigadier stores Suggestion objects with a text range.
     */
    private final List<String> list;

    public Suggestions(List<String> list) {
        List<String> sorted = new ArrayList<>(list);
        Collections.sort(sorted);
        this.list = Collections.unmodifiableList(sorted);
    }

    public static Suggestions empty() {
        return new Suggestions(List.of());
    }

    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
