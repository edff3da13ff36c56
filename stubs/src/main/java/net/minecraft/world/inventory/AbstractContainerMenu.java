// Stand-in for Minecraft's AbstractContainerMenu: a screen's server side.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {

    /** A click on button {@code id}; true when it did something. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }
}
