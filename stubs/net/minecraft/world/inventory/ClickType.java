// Stand-in for Minecraft 1.20.1: kinds of click on a menu slot
package net.minecraft.world.inventory;

public enum ClickType {
    /** A plain click: pick up, put down, or swap with what the mouse carries. */
    PICKUP,
    /** A shift-click: the menu's quickMoveStack moves the slot's stack. */
    QUICK_MOVE
}
