package net.minecraftforge.fml.loading;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Forge's LoadingModList: the mods installed for this launch, the ids named by the
 * launch setting {@code -Dmods=a,b,c} (standing for the mods folder; the default is this mod, EMI
 * and Shadow Drop).
 */
public final class LoadingModList {

    public static final String DEFAULT_MODS = "emi_shadow_patch,emi,shadowdrop";

    private static LoadingModList instance;

    private final Set<String> modIds = new LinkedHashSet<>();

    private LoadingModList(String ids) {
        for (String id : ids.split(",")) {
            if (!id.isBlank()) {
                modIds.add(id.trim());
            }
        }
    }

    public static synchronized LoadingModList get() {
        if (instance == null) {
            instance = new LoadingModList(System.getProperty("mods", DEFAULT_MODS));
        }
        return instance;
    }

    /** The mod's file in the mods folder, or null when it is not installed. */
    public String getModFileById(String modId) {
        // This stub returns a made-up path string, while Forge returns the mod's file info, or
        // null.
        return modIds.contains(modId) ? "mods/" + modId + ".jar" : null;
    }

    public List<String> getModIds() {
        return List.copyOf(modIds);
    }
}
