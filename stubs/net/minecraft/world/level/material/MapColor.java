// Stand-in for Minecraft 1.20.1: the colour a block shows on maps
package net.minecraft.world.level.material;

public class MapColor {
    /** wood */
    public static final MapColor f_283825_ = new MapColor();
    /** metal */
    public static final MapColor f_283906_ = new MapColor();

    private MapColor() {
    }
}
