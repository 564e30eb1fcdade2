// Stand-in for the codec library's Codec (com.mojang.serialization.Codec): encodes values to and parses them from any DynamicOps format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
            return DataResult.success(ops.createInt(value));
        }

        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    Codec<Long> LONG = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long value) {
            return DataResult.success(ops.createLong(value));
        }

        @Override
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }

        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B value) {
                return self.encodeStart(ops, from.apply(value));
            }

            @Override
            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }
        };
    }

    // Elements that fail to parse are left out of the partial result; the error names them.
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>(value.size());
                for (A element : value) {
                    DataResult<T> r = self.encodeStart(ops, element);
                    // Stops at the first element that fails and returns no partial list, whereas
                    // the library's list codec goes on encoding the remaining elements and keeps a
                    // partial result beside the error.
                    if (!r.isSuccess()) {
                        String message = r.error().get().message();
                        return DataResult.error(() -> message);
                    }
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>(items.size());
                    List<String> errors = new ArrayList<>();
                    for (T item : items) {
                        self.parse(ops, item).resultOrPartial(errors::add).ifPresent(out::add);
                    }
                    if (errors.isEmpty()) {
                        return DataResult.success(out);
                    }
                    return DataResult.error(() -> String.join("; ", errors), out);
                });
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return self.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encodeStart(ops, value).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }
        };
    }

    // Missing field: the default. Present but bad: an error. A value equal to the default is not written.
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(defaultValue);
                }
                return self.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix) {
                if (Objects.equals(value, defaultValue)) {
                    return DataResult.success(prefix);
                }
                return self.encodeStart(ops, value).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }
        };
    }
}
