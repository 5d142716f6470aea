// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): a value or a failure.
package com.ixdenor.analytics.mobile.nbx.base.functional;

public final class Result<T> {
    private final T value;
    private final boolean success;

    private Result(T value, boolean success) {
        this.value = value;
        this.success = success;
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(value, true);
    }

    public static <T> Result<T> failure() {
        return new Result<>(null, false);
    }

    public boolean isSuccess() {
        return success;
    }

    public T get() {
        return value;
    }
}
