// Stand-in for Forge 47: the event bus implementation behind IEventBus
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** eventType is null for a lambda listener whose type Java does not keep; see post. */
    private record Listener(Class<?> eventType, Consumer<Event> call, boolean typeUnknown) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            }
            Object receiver = statics ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], e -> invoke(m, receiver, e), false));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = declaredEventType(consumer.getClass());
        listeners.add(new Listener(type, e -> ((Consumer<Event>) consumer).accept(e), type == null));
    }

    /** The T of a class that implements Consumer<T> itself; null for lambdas and method references. */
    private static Class<?> declaredEventType(Class<?> cls) {
        for (Type t : cls.getGenericInterfaces()) {
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                    && p.getActualTypeArguments()[0] instanceof Class<?> c) {
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            if (l.typeUnknown()) {
                callUntyped(l, event);
            } else if (l.eventType().isInstance(event)) {
                l.call().accept(event);
            }
        }
        return event.isCanceled();
    }

    /**
     * A lambda's event type is only checked by the cast at its entry. A ClassCastException whose
     * innermost visible frame is this bus (the lambda's own frame is hidden) means that cast failed,
     * so the listener is for another event type; one thrown inside the listener's body is rethrown.
     */
    private void callUntyped(Listener l, Event event) {
        try {
            l.call().accept(event);
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            boolean atEntry = st.length > 0 && st[0].getClassName().startsWith(EventBus.class.getName());
            if (!atEntry) throw e;
        }
    }
}
