// Stand-in for Minecraft 1.20.1: outcome of a use/click
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** SUCCESS on the client side, CONSUME on the server side. */
    public static InteractionResult m_19078_(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }

    /** True when the action was taken (SUCCESS or CONSUME); PASS lets the next handler run. */
    public boolean m_19077_() { return this == SUCCESS || this == CONSUME; }
}
