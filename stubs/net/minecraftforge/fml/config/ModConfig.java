package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.common.ForgeConfigSpec;

/** Stand-in for Forge's ModConfig: a spec, its type, and the TOML file it is kept in. */
public class ModConfig {

    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private Path file;
    private CommentedFileConfig data;
    private String lastSeen;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    /** Opens the file in the folder, written with the defaults and comments when absent, and loads it. */
    void load(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = configDir.resolve(fileName);
        data = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        read();
    }

    /** Reads the file again if it changed on disk since it was last read; true when it did. */
    boolean reloadIfChanged() {
        if (file == null || readText().equals(lastSeen)) {
            return false;
        }
        read();
        return true;
    }

    private void read() {
        data.load();
        spec.setConfig(data);
        lastSeen = readText();
    }

    private String readText() {
        try {
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
