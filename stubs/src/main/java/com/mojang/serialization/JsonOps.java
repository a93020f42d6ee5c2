// Stand-in for DataFixerUpper, which cannot be had here: only what this mod calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

/** {@link DynamicOps} over gson's {@link JsonElement}, for reading data files. */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray array = new JsonArray();
        input.forEach(array::add);
        return array;
    }

    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
        JsonObject object = new JsonObject();
        map.forEach(p -> object.add(p.getFirst().getAsString(), p.getSecond()));
        return object;
    }

    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) return DataResult.success(array.asList().stream());
        return DataResult.error(() -> "Not a json array: " + input);
    }

    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject object) {
            return DataResult.success(object.entrySet().stream()
                    .map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a json object: " + input);
    }

    public <U> U convertTo(DynamicOps<U> out, JsonElement input) {
        if (input instanceof JsonObject object) {
            return out.createMap(object.entrySet().stream()
                    .map(e -> Pair.of(out.createString(e.getKey()), convertTo(out, e.getValue()))));
        }
        if (input instanceof JsonArray array) return out.createList(array.asList().stream().map(e -> convertTo(out, e)));
        if (input instanceof JsonPrimitive p) {
            if (p.isString()) return out.createString(p.getAsString());
            if (p.isBoolean()) return out.createBoolean(p.getAsBoolean());
            java.math.BigDecimal n = p.getAsBigDecimal();
            // Whole numbers become int when they fit and long otherwise, and all others become
            // double, so 5 goes out as createInt(5) and 0.5 as createDouble(0.5). DataFixerUpper's
            // JsonOps picks the narrowest of byte, short, int, long, float and double, which gives
            // createByte(5) and createFloat(0.5).
            try {
                long l = n.longValueExact();
                return l == (int) l ? out.createInt((int) l) : out.createLong(l);
            } catch (ArithmeticException notWhole) {
                return out.createDouble(n.doubleValue());
            }
        }
        return out.empty();
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
