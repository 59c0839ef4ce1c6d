// Stand-in for the game's ServerLevel: a dimension of the running server, with its time and its saved data.
package net.minecraft.server.level;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final DimensionDataStorage dataStorage;
    private long gameTime;
    private long dayTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve(dimension.location().path()).resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public LevelData.RespawnData getRespawnData() {
        return new LevelData.RespawnData(dimension, new BlockPos(0, SEA_LEVEL, 0), 0.0F, 0.0F);
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Sounds reach nobody in this stub; the game sends them to nearby players.
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public int sendParticles(SimpleParticleType type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        // No particle is sent and 0 is returned, where the game returns how many players it sent
        // them to.
        return 0;
    }

    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : new ArrayList<>(getAllEntities())) {
            entity.tick();
        }
    }
}
