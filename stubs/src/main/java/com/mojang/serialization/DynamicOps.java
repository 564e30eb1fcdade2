// Stand-in for the codec library's format adapter (com.mojang.serialization.DynamicOps): builds and reads values of one format T.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createLong(long value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    T createMap(Map<String, T> fields);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
