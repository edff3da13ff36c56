// Stand-in for Minecraft's HolderOwner: whatever holders belong to.
package net.minecraft.core;

public interface HolderOwner<T> {
}
