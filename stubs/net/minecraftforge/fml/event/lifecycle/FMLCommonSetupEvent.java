// Stand-in for Forge 47: the common setup event, fired on the mod bus on both sides
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
