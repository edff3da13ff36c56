// Stand-in for Minecraft's Inventory: the 36 main slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = Arrays.asList(new ItemStack[36]);

    public Inventory() {
        items.replaceAll(s -> ItemStack.EMPTY);
    }

    /** Merges into stacks of the same item first, then fills empty slots; false when some is left over. */
    public boolean add(ItemStack stack) {
        int left = stack.getCount();
        for (int i = 0; i < items.size() && left > 0; i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.max(0, Math.min(left, slot.getMaxStackSize() - slot.getCount()));
                slot.grow(moved);
                left -= moved;
            }
        }
        for (int i = 0; i < items.size() && left > 0; i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(left, stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                left -= moved;
            }
        }
        stack.setCount(left);
        return left == 0;
    }
}
