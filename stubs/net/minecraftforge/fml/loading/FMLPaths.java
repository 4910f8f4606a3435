package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** Stand-in for Forge's FMLPaths: the game folder of this launch and its config folder. */
public final class FMLPaths {

    private static Path gameDir = Path.of(".");

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public static Path configDir() {
        return gameDir.resolve("config");
    }

    private FMLPaths() {}
}
