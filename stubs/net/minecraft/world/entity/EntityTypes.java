// Stand-in for the game's entity types: the ones the mod spawns, and the rabbit its summon command names.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.equine.ZombieHorse;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.monster.cubemob.SulfurCube;
import net.minecraft.world.entity.monster.illager.Illusioner;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;

/**
 * Keeps the types in a class of their own, while the game keeps them as static fields of
 * EntityType. Each type here carries only a factory and a category, with no size or tracking
 * settings.
 */
public class EntityTypes {
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, MobCategory.MONSTER);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, MobCategory.MONSTER);
    public static final EntityType<Chicken> CHICKEN = register("chicken", Chicken::new, MobCategory.CREATURE);
    public static final EntityType<Slime> SLIME = register("slime", Slime::new, MobCategory.MONSTER);
    public static final EntityType<Illusioner> ILLUSIONER = register("illusioner", Illusioner::new, MobCategory.MONSTER);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, MobCategory.MISC);
    public static final EntityType<Vex> VEX = register("vex", Vex::new, MobCategory.MONSTER);
    public static final EntityType<SulfurCube> SULFUR_CUBE = register("sulfur_cube", SulfurCube::new, MobCategory.MONSTER);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC);
    public static final EntityType<Phantom> PHANTOM = register("phantom", Phantom::new, MobCategory.MONSTER);
    public static final EntityType<WindCharge> WIND_CHARGE = register("wind_charge", WindCharge::new, MobCategory.MISC);
    public static final EntityType<HappyGhast> HAPPY_GHAST = register("happy_ghast", HappyGhast::new, MobCategory.CREATURE);
    public static final EntityType<ZombieHorse> ZOMBIE_HORSE = register("zombie_horse", ZombieHorse::new, MobCategory.CREATURE);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, MobCategory.MISC);
    public static final EntityType<CopperGolem> COPPER_GOLEM = register("copper_golem", CopperGolem::new, MobCategory.MISC);
    /** The game's own rabbit, which the mod only summons by command. */
    public static final EntityType<Mob> RABBIT = register("rabbit", Mob::new, MobCategory.CREATURE);

    private static <T extends Entity> EntityType<T> register(String name, EntityType.EntityFactory<T> factory, MobCategory category) {
        EntityType<T> type = new EntityType<>(factory, category);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", name), type);
        return type;
    }
}
