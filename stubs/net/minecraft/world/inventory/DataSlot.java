// Stand-in for Minecraft 1.20.1: one int of menu state that the server sends to the client's copy as a short
package net.minecraft.world.inventory;

public abstract class DataSlot {
    /** The value on this side (read on the server to send). */
    public abstract int m_6501_();

    /** Takes the value sent by the server (called on the client). */
    public abstract void m_6422_(int value);
}
