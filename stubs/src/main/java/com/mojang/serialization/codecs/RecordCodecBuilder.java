// Stand-in for the codec library's record codec builder (com.mojang.serialization.codecs.RecordCodecBuilder): a codec from named fields and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

// One field of a record O (its getter and its map codec), or, after apply, the whole record.
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    // Used as: create(inst -> inst.group(f1, ..., fN).apply(inst, Record::new)).
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec.codec();
    }

    private <T> DataResult<Map<String, T>> encodeField(O value, DynamicOps<T> ops, Map<String, T> prefix) {
        return codec.encode(getter.apply(value), ops, prefix);
    }

    /**
     * Function3 to Function8 are nested here, while the library declares these interfaces, up to
     * Function16, in com.mojang.datafixers.util.
     */
    public interface Function3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }

    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    public interface Function6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * This stub offers group overloads for one to eight fields only, while the library's
         * Instance goes up to sixteen.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(List.of(f1));
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <F1, F2, F3, F4, F5> P5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5) {
            return new P5<>(List.of(f1, f2, f3, f4, f5));
        }

        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
            return new P6<>(List.of(f1, f2, f3, f4, f5, f6));
        }

        public <F1, F2, F3, F4, F5, F6, F7> P7<O, F1, F2, F3, F4, F5, F6, F7> group(RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7) {
            return new P7<>(List.of(f1, f2, f3, f4, f5, f6, f7));
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8> P8<O, F1, F2, F3, F4, F5, F6, F7, F8> group(
                RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6,
                RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8) {
            return new P8<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8));
        }
    }

    // The grouped fields; apply(...) in each Pn turns them into the record's codec.
    private abstract static class Group<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        Group(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        // Decodes every field; when some fail but all have a value, the record is built as a partial result.
        RecordCodecBuilder<O, O> build(Function<Object[], O> constructor) {
            MapCodec<O> recordCodec = new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    Object[] values = new Object[fields.size()];
                    List<String> errors = new ArrayList<>();
                    boolean complete = true;
                    for (int i = 0; i < values.length; i++) {
                        Optional<?> value = fields.get(i).codec.decode(ops, input).resultOrPartial(errors::add);
                        if (value.isPresent()) {
                            values[i] = value.get();
                        } else {
                            complete = false;
                        }
                    }
                    if (errors.isEmpty()) {
                        return DataResult.success(constructor.apply(values));
                    }
                    String message = String.join("; ", errors);
                    return complete ? DataResult.error(() -> message, constructor.apply(values))
                            : DataResult.error(() -> message);
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> prefix) {
                    // Returns the first field error at once and encodes none of the later fields,
                    // while the library's record encoder keeps going through every field and joins
                    // the error messages.
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        DataResult<Map<String, T>> r = field.encodeField(value, ops, prefix);
                        if (!r.isSuccess()) {
                            return r;
                        }
                    }
                    return DataResult.success(prefix);
                }
            };
            return new RecordCodecBuilder<>(Function.identity(), recordCodec);
        }
    }

    public static final class P1<O, F1> extends Group<O> {
        P1(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function<F1, O> f) {
            // The inst argument is ignored here and in every other Pn apply, while the library
            // combines the fields through that instance.
            return build(a -> f.apply((F1) a[0]));
        }
    }

    public static final class P2<O, F1, F2> extends Group<O> {
        P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, BiFunction<F1, F2, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1]));
        }
    }

    public static final class P3<O, F1, F2, F3> extends Group<O> {
        P3(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function3<F1, F2, F3, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2]));
        }
    }

    public static final class P4<O, F1, F2, F3, F4> extends Group<O> {
        P4(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function4<F1, F2, F3, F4, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3]));
        }
    }

    public static final class P5<O, F1, F2, F3, F4, F5> extends Group<O> {
        P5(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function5<F1, F2, F3, F4, F5, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3], (F5) a[4]));
        }
    }

    public static final class P6<O, F1, F2, F3, F4, F5, F6> extends Group<O> {
        P6(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function6<F1, F2, F3, F4, F5, F6, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3], (F5) a[4], (F6) a[5]));
        }
    }

    public static final class P7<O, F1, F2, F3, F4, F5, F6, F7> extends Group<O> {
        P7(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function7<F1, F2, F3, F4, F5, F6, F7, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3], (F5) a[4], (F6) a[5],
                    (F7) a[6]));
        }
    }

    public static final class P8<O, F1, F2, F3, F4, F5, F6, F7, F8> extends Group<O> {
        P8(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function8<F1, F2, F3, F4, F5, F6, F7, F8, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3], (F5) a[4], (F6) a[5],
                    (F7) a[6], (F8) a[7]));
        }
    }
}
