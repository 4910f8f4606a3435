package net.minecraftforge.fml;

import net.minecraftforge.fml.loading.LoadingModList;

/** Stand-in for Forge's ModList: whether a mod of this launch is loaded. */
public final class ModList {

    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return LoadingModList.get().getModFileById(modId) != null;
    }

    private ModList() {}
}
