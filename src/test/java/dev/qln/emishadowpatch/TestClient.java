/*
 * Brings the client up once per JVM in a fresh temporary game directory, optionally writing the
 * mod's config file there first, and copies every log message into LOG so tests can search it with
 * logged. Log capture is installed before Main.launch, so start-up lines are kept too. Only the
 * first call to get decides the config; later calls return the same client and ignore their lines.
 */
package dev.qln.emishadowpatch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/** The client as the start brings it up, once per test JVM, with the mod's log lines kept. */
final class TestClient {

    /**
     * A copy-on-write list lets logged stream a snapshot while the appender keeps adding lines.
     */
    static final List<String> LOG = new CopyOnWriteArrayList<>();

    private static Minecraft minecraft;
    static Path gameDir;

    /** Launches through the start with the given lines as the mod's config file, if any. */
    static synchronized Minecraft get(String... configLines) throws Exception {
        if (minecraft == null) {
            gameDir = Files.createTempDirectory("emi_shadow_patch-test");
            if (configLines.length > 0) {
                Files.createDirectories(gameDir.resolve("config"));
                Files.write(gameDir.resolve("config/emi_shadow_patch-client.toml"), List.of(configLines));
            }
            captureLogs();
            minecraft = Main.launch(gameDir);
        }
        return minecraft;
    }

    static GuiGraphics frame() throws Exception {
        // Each call renders a new frame with the mouse at 0,0 and returns that frame's graphics.
        return get().renderFrame(0, 0);
    }

    static boolean logged(String text) {
        return LOG.stream().anyMatch(line -> line.contains(text));
    }

    private static void captureLogs() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                // Only the formatted text is kept, without level or logger name, so logged matches
                // message text alone.
                LOG.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        context.updateLoggers();
    }

    private TestClient() {}
}
