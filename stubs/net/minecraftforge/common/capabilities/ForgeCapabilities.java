// Stand-in for Forge 47: Forge's built-in capabilities
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public final class ForgeCapabilities {
    /**
     * Made directly, not via CapabilityManager.get.
     */
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("forge:item_handler");

    private ForgeCapabilities() {
    }
}
