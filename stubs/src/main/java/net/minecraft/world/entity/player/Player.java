// Stand-in for Minecraft's Player: an entity with a profile, an inventory and an open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    /**
     * Null until set, whereas Minecraft's player starts with its own inventory menu here.
     */
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace("player")), level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }
}
