// Stand-in for the game's Player: a named living entity whose equipment is its inventory.
package net.minecraft.world.entity.player;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();

    public Player(Level level, String name) {
        super(null, level);
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Always false in this stub; the game's player reports true while in creative mode.
     */
    public boolean isCreative() {
        return false;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(slotIndex(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(slotIndex(slot), stack);
    }

    private int slotIndex(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedSlot();
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFFHAND -> Inventory.SLOT_OFFHAND;
            case BODY -> 41;
        };
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack in front of the player: it lies in the level as an item. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // throwRandomly is ignored and the item gets no motion, whereas the game's drop throws the
        // stack forward or scatters it.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 1.5, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        return drop(stack, throwRandomly);
    }

    /** The player uses the held item on an entity: UseEntityCallback decides what happens. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, null);
    }
}
