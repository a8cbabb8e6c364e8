// Stand-in for Minecraft 1.20.1: the client's options, here the key bindings the mod reads
package net.minecraft.client;

public class Options {
    /** The inventory key, E (GLFW 69). */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69);
}
