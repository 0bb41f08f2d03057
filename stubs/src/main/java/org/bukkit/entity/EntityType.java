// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.entity;

/** Entity types by their Minecraft names; a spawner takes those that are spawnable and alive. */
public enum EntityType {
    /**
     * Only a few of Bukkit's types are listed, so valueOf throws for other Minecraft names that
     * the real enum accepts.
     */
    ALLAY(true, true), ARMOR_STAND(true, true), AXOLOTL(true, true), BAT(true, true), BEE(true, true),
    BLAZE(true, true), CAT(true, true), CAVE_SPIDER(true, true), CHICKEN(true, true), COD(true, true),
    COW(true, true), CREEPER(true, true), DOLPHIN(true, true), DONKEY(true, true), DROWNED(true, true),
    ENDERMAN(true, true), ENDER_DRAGON(true, true), EVOKER(true, true), FOX(true, true), GHAST(true, true),
    GOAT(true, true), GUARDIAN(true, true), HORSE(true, true), HUSK(true, true), IRON_GOLEM(true, true),
    LLAMA(true, true), MAGMA_CUBE(true, true), MOOSHROOM(true, true), OCELOT(true, true), PANDA(true, true),
    PARROT(true, true), PHANTOM(true, true), PIG(true, true), PIGLIN(true, true), PILLAGER(true, true),
    POLAR_BEAR(true, true), RABBIT(true, true), RAVAGER(true, true), SHEEP(true, true), SHULKER(true, true),
    SILVERFISH(true, true), SKELETON(true, true), SLIME(true, true), SNOW_GOLEM(true, true),
    SPIDER(true, true), SQUID(true, true), STRAY(true, true), TURTLE(true, true), VILLAGER(true, true),
    WITCH(true, true), WITHER(true, true), WITHER_SKELETON(true, true), WOLF(true, true),
    ZOMBIE(true, true), ZOMBIE_VILLAGER(true, true), ZOMBIFIED_PIGLIN(true, true),
    ARROW(true, false), BOAT(true, false), EXPERIENCE_ORB(true, false), FIREBALL(true, false),
    MINECART(true, false), SNOWBALL(true, false), TNT(true, false),
    ITEM(false, false), FISHING_BOBBER(false, false), LIGHTNING_BOLT(false, false), PLAYER(false, true),
    UNKNOWN(false, false);

    private final boolean spawnable;
    private final boolean alive;

    EntityType(boolean spawnable, boolean alive) {
        this.spawnable = spawnable;
        this.alive = alive;
    }

    public boolean isSpawnable() {
        return spawnable;
    }

    public boolean isAlive() {
        return alive;
    }
}
