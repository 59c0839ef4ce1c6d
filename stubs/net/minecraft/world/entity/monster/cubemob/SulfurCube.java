// Stand-in for the game's SulfurCube: a cube mob that takes a block item into its body.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SulfurCube extends Slime {
    public SulfurCube(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean equipItem(ItemStack stack) {
        setItemSlot(EquipmentSlot.BODY, stack);
        return true;
    }
}
