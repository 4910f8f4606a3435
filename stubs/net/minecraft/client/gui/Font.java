package net.minecraft.client.gui;

/** Stand-in for Minecraft's Font: every character is 6 pixels wide, a line 9 high. */
public class Font {

    public final int lineHeight = 9;

    /** width */
    public int m_92895_(String text) {
        return text.length() * 6;
    }
}
