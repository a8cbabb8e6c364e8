// Stand-in for Minecraft 1.20.1: render state; the shader colour tints what is drawn next
package com.mojang.blaze3d.systems;

public class RenderSystem {
    /** Red, green, blue, alpha multipliers (1 = unchanged). */
    private static final float[] shaderColor = { 1f, 1f, 1f, 1f };

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    /** The colour multiplied in by GuiGraphics for what it records. */
    public static float[] getShaderColor() {
        return shaderColor.clone();
    }
}
