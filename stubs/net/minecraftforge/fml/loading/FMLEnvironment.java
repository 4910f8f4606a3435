package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Stand-in for Forge's FMLEnvironment: this launch is a client. */
public final class FMLEnvironment {

    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
