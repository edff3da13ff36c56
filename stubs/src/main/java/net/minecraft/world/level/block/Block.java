// Stand-in for Minecraft's Block: only registered, never placed.
package net.minecraft.world.level.block;

public class Block {
}
