// Stand-in for YACL's IntegerSliderControllerBuilder: a slider that clamps values into its range.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private Integer min;
    private Integer max;
    private Integer step;

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder();
    }

    public IntegerSliderControllerBuilder range(Integer min, Integer max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(Integer step) {
        this.step = step;
        return this;
    }

    public Integer min() {
        return min;
    }

    public Integer max() {
        return max;
    }

    public Integer step() {
        return step;
    }

    /** Clamps the value into [min, max]; without a range the value passes unchanged. */
    @Override
    public Integer accept(Integer value) {
        if (value == null) throw new IllegalArgumentException("value must not be null");
        if (min != null && value < min) return min;
        if (max != null && value > max) return max;
        return value;
    }
}
