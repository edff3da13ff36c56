// Stand-in for KubeJS's GeneratedData: one generated data file.
package dev.latvian.mods.kubejs.script.data;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public record GeneratedData(ResourceLocation id, Supplier<byte[]> data) {
}
