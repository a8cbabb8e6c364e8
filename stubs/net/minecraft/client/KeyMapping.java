// Stand-in for Minecraft 1.20.1: a named key binding
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;

    public KeyMapping(String name, int key) {
        this.name = name;
        this.key = key;
    }

    /** True when the pressed key (GLFW key code) is this binding's key. */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == key;
    }

    @Override
    public String toString() {
        return name;
    }
}
