// Stand-in for DataFixerUpper's DynamicOps: a serialized form that can be read as JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    JsonElement toJson(T input);
}
