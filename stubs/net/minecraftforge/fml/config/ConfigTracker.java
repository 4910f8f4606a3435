package net.minecraftforge.fml.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

/** Stand-in for Forge's ConfigTracker: loads the registered configs and reloads them when their file changes. */
public final class ConfigTracker {

    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public void trackConfig(ModConfig config) {
        configs.add(config);
    }

    public void loadConfigs(ModConfig.Type type, EventBus modBus) {
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                // Here every type is read from the config folder, while Forge reads SERVER configs
                // from the world's serverconfig folder.
                config.load(FMLPaths.configDir());
                modBus.post(new ModConfigEvent.Loading(config));
            }
        }
    }

    /** Run between frames: the file watcher's part. */
    public void reloadChanged(EventBus modBus) {
        for (ModConfig config : configs) {
            if (config.reloadIfChanged()) {
                modBus.post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    private ConfigTracker() {}
}
