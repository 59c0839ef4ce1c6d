// Stand-in for YACL's DoubleSliderControllerBuilder: a slider that clamps values into its range.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class DoubleSliderControllerBuilder implements ControllerBuilder<Double> {
    private Double min;
    private Double max;
    private Double step;

    public static DoubleSliderControllerBuilder create(Option<Double> option) {
        return new DoubleSliderControllerBuilder();
    }

    public DoubleSliderControllerBuilder range(Double min, Double max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public DoubleSliderControllerBuilder step(Double step) {
        this.step = step;
        return this;
    }

    public Double min() {
        return min;
    }

    public Double max() {
        return max;
    }

    public Double step() {
        return step;
    }

    /** Clamps the value into [min, max]; without a range the value passes unchanged. */
    @Override
    public Double accept(Double value) {
        if (value == null) throw new IllegalArgumentException("value must not be null");
        if (min != null && value < min) return min;
        if (max != null && value > max) return max;
        return value;
    }
}
