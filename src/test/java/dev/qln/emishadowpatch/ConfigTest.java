/*
 * Drives the mod's client config through Forge's ConfigTracker the way the game start does, each
 * time pointing FMLPaths at a fresh temporary game folder. load writes the given TOML lines, or no
 * file at all so that Forge writes the defaults, then loads CLIENT configs and returns the file's
 * path. Tests then check EmiShadowPatchConfig's static fields, the text of the written file, and
 * that a reload drops ItemMatchCache. backToDefaults loads an empty folder once all tests are
 * done, so the static config fields are back at their defaults for other test classes.
 */
package dev.qln.emishadowpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The client config file, through the start's loading path. */
class ConfigTest {

    /**
     * The mod event bus on which ConfigTracker posts its loading and reloading events; it is
     * fetched once and shared by every load.
     */
    private static final EventBus MOD_BUS = FMLJavaModLoadingContext.get().getModEventBus();

    /** Loads the config from a fresh game folder holding the given file, as the start does. */
    private static Path load(String... lines) throws Exception {
        TestClient.get();
        Path gameDir = Files.createTempDirectory("emi_shadow_patch-config");
        Path file = gameDir.resolve("config/emi_shadow_patch-client.toml");
        // With no lines the file is not created, so the load below has to write a default file.
        if (lines.length > 0) {
            Files.createDirectories(file.getParent());
            Files.write(file, List.of(lines));
        }
        FMLPaths.setGameDir(gameDir);
        // Only CLIENT configs are loaded, from the folder set on the line before.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, MOD_BUS);
        return file;
    }

    @AfterAll
    static void backToDefaults() throws Exception {
        load();
    }

    @Test
    void fileValuesApplyOnLoadingAndAnEditReloadsThemAndDropsTheMatchCache() throws Exception {
        Path file = load("[emi_shadow_patch]", "debugCounters = true", "slotDetection = \"PIXEL_PROBE\"");
        assertTrue(EmiShadowPatchConfig.debugCounters);
        assertEquals(EmiShadowPatchConfig.SlotDetection.PIXEL_PROBE, EmiShadowPatchConfig.slotDetection);

        List<String> entries = List.of("minecraft:diamond");
        // Fills the match cache for these entries, so the reload below has an entry to drop.
        ItemMatchCache.matches(new ItemStack(Main.item("diamond")), entries);
        Files.writeString(file, Files.readString(file)
            .replace("debugCounters = true", "debugCounters = false")
            .replace("\"PIXEL_PROBE\"", "\"SLOT_LIST\""));
        // Reloads configs whose files changed on disk; the edit above flips both values.
        ConfigTracker.INSTANCE.reloadChanged(MOD_BUS);
        assertFalse(EmiShadowPatchConfig.debugCounters);
        assertEquals(EmiShadowPatchConfig.SlotDetection.SLOT_LIST, EmiShadowPatchConfig.slotDetection);
        long resolutions = EmiShadowPatchStats.tagResolutions.get();
        ItemMatchCache.matches(new ItemStack(Main.item("diamond")), entries);
        // One new tag resolution for the same stack and entries shows the reload emptied the match
        // cache.
        assertEquals(resolutions + 1, EmiShadowPatchStats.tagResolutions.get());
    }

    @Test
    void anAbsentFileIsWrittenWithAllNineOptionsAndTheirComments() throws Exception {
        // An empty call leaves no file, so Forge writes one with every option and its comment
        // line.
        String text = Files.readString(load());
        for (String key : List.of("slotDetection", "memoizeItemTagMatching", "accumulateShadowDraws",
                "forceEmiBatchedRenderer", "reBatchDuringGuiAnimations", "memoizeEmiBatchability",
                "cacheShadowSilhouettes", "debugShadowMasks", "debugCounters")) {
            assertTrue(text.contains(key + " = "), key);
        }
        assertTrue(text.contains("#Draw a small overlay with per-second counters."));
    }

    @Test
    void aValueOutsideTheEnumKeepsTheDefault() throws Exception {
        // "BOGUS" is not a SlotDetection value, so the field keeps SLOT_LIST and the file is
        // rewritten with it.
        Path file = load("[emi_shadow_patch]", "slotDetection = \"BOGUS\"");
        assertEquals(EmiShadowPatchConfig.SlotDetection.SLOT_LIST, EmiShadowPatchConfig.slotDetection);
        assertTrue(Files.readString(file).contains("slotDetection = \"SLOT_LIST\""));
    }

    @Test
    void setDebugCountersTurnsTheOverlayOnAndSavesTheValue() throws Exception {
        Path file = load();
        // setDebugCounters sets the field and writes the file; it is set back to false afterwards
        // so later tests draw no overlay.
        EmiShadowPatchConfig.setDebugCounters(true);
        assertTrue(EmiShadowPatchConfig.debugCounters);
        assertTrue(Files.readString(file).contains("debugCounters = true"));
        EmiShadowPatchConfig.setDebugCounters(false);
    }
}
