// Stand-in for Forge 47: an event bus (the game's bus or a mod's bus)
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A Class registers its static @SubscribeEvent methods; any other object its instance ones.
     * Each such method takes exactly one parameter, an Event subclass.
     */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** Calls every listener whose event type the event is an instance of; true when canceled. */
    boolean post(Event event);
}
