// Stand-in for the game's BuiltInRegistries: effects, items, blocks and entity types.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * These are never frozen, unlike the game's, which freeze after bootstrap.
 */
public class BuiltInRegistries {
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
}
