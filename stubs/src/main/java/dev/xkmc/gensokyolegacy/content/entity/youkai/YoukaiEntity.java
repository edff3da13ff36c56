// Stand-in for GensokyoLegacy's YoukaiEntity: a character that trades.
package dev.xkmc.gensokyolegacy.content.entity.youkai;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class YoukaiEntity extends Entity {
    public YoukaiEntity(EntityType<? extends YoukaiEntity> type, Level level) {
        super(type, level);
    }
}
