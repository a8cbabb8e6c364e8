// Stand-in for Minecraft 1.20.1: the colour a block shows on maps
package net.minecraft.world.level.material;

public class MapColor {
    /** wood */
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);
    /** metal */
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);

    public final int f_283805_;
    public final int f_283871_;

    private MapColor(int id, int color) {
        this.f_283805_ = id;
        this.f_283871_ = color;
    }
}
