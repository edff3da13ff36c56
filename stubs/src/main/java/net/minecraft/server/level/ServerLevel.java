// Stand-in for Minecraft's ServerLevel: a level that keeps the entities added to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(RegistryAccess registryAccess) {
        super(registryAccess);
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }
}
