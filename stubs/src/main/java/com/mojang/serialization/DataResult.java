// Stand-in for the codec library's result type (com.mojang.serialization.DataResult): a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    // The error's message and what could still be made of the input (the partial value).
    public record Error<R>(String message, Optional<R> partialValue) {
    }

    private final R value;
    private final boolean hasValue;
    private final Supplier<String> error;

    private DataResult(R value, boolean hasValue, Supplier<String> error) {
        this.value = value;
        this.hasValue = hasValue;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, true, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, false, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialValue) {
        return new DataResult<>(partialValue, true, message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        if (isSuccess()) {
            return Optional.empty();
        }
        return Optional.of(new Error<>(error.get(), hasValue ? Optional.ofNullable(value) : Optional.empty()));
    }

    // On error, hands the message to the consumer and keeps the partial value if there is one.
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (!isSuccess()) {
            onError.accept(error.get());
        }
        return hasValue ? Optional.ofNullable(value) : Optional.empty();
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        if (!hasValue) {
            return error(error);
        }
        return new DataResult<>(function.apply(value), true, error);
    }

    // An error's partial value is carried on; both messages are kept when both fail.
    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
        if (!hasValue) {
            return error(error);
        }
        DataResult<U> next = function.apply(value);
        if (isSuccess()) {
            return next;
        }
        Supplier<String> first = error;
        Supplier<String> joined = next.isSuccess() ? first : () -> first.get() + "; " + next.error.get();
        return new DataResult<>(next.value, next.hasValue, joined);
    }

    public R getOrThrow() {
        if (!isSuccess()) {
            throw new IllegalStateException(error.get());
        }
        return value;
    }
}
