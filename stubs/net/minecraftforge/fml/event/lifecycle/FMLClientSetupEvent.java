// Stand-in for Forge 47: the client setup event, fired on the mod bus on the client
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
