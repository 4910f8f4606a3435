package net.terrunic.shadowdrop;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Stand-in for Shadow Drop's config: the items that cast no shadow and those that cast a lighter
 * one (ids and {@code #namespace:path} tags), the shadow colour, and save.
 */
public final class ShadowDropConfig {

    public static final List<String> transparentItems = new ArrayList<>();
    public static final List<String> translucentItems = new ArrayList<>();
    public static float red = 0.0F;
    public static float green = 0.0F;
    public static float blue = 0.0F;
    public static float alpha = 0.5F;

    /** Writes the lists and the colour to config/shadowdrop-client.toml. */
    public static void save() {
        Path file = FMLPaths.configDir().resolve("shadowdrop-client.toml");
        try {
            Files.createDirectories(file.getParent());
            try (FileConfig config = FileConfig.builder(file, TomlFormat.instance()).sync().build()) {
                config.set("transparentItems", new ArrayList<>(transparentItems));
                config.set("translucentItems", new ArrayList<>(translucentItems));
                config.set("shadowColor", List.of((double) red, (double) green, (double) blue, (double) alpha));
                config.save();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not save " + file, e);
        }
    }

    private ShadowDropConfig() {}
}
