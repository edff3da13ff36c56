// Stand-in for Minecraft's MobEffect: only registered, never applied.
package net.minecraft.world.effect;

public class MobEffect {
}
