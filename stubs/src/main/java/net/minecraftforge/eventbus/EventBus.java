// Stand-in for Forge's EventBus (EventBus 6 rules: register(Class) takes the public static @SubscribeEvent methods of
// getMethods(), register(object) the instance ones); post reaches listeners of supertypes too. No priorities or cancelling.
package net.minecraftforge.eventbus;

import java.io.InputStream;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus implements IEventBus {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private record Listener(Class<?> type, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = ConcurrentHashMap.newKeySet();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        if (!registered.add(target)) {
            return;
        }
        for (Method method : (statics ? (Class<?>) target : target.getClass()).getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) {
                continue;
            }
            if (Modifier.isStatic(method.getModifiers()) != statics || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent " + method + " must take one Event and " + (statics ? "" : "not ") + "be static");
            }
            method.trySetAccessible();
            listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(statics ? null : target, event);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause() instanceof RuntimeException cause ? cause : new RuntimeException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge reads the event type from the consumer itself, but this stub finds it from the
        // bytecode of the calling line. So a lambda or method reference has to be written on the
        // same line as its addListener call. One that is made elsewhere and then passed in gives
        // an IllegalArgumentException here, unless its class declares a typed accept method.
        StackWalker.StackFrame caller = WALKER.walk(frames -> frames.filter(frame -> frame.getDeclaringClass() != EventBus.class).findFirst()).orElseThrow();
        listeners.add(new Listener(eventType(consumer, caller), (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) {
                listener.action().accept(event);
            }
        }
        // Forge returns true here when a cancelable event has been cancelled, but this stub always
        // returns false.
        return false;
    }

    // A lambda has no types at run time: the caller's line is read for a Consumer made by LambdaMetafactory and passed
    // to addListener; its instantiated method type names the event (candidates that disagree are refused).
    private static Class<?> eventType(Consumer<?> consumer, StackWalker.StackFrame caller) {
        for (Method method : consumer.getClass().getMethods()) {
            if (method.getName().equals("accept") && method.getParameterCount() == 1 && !method.isBridge()
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                return method.getParameterTypes()[0];
            }
        }
        Class<?> owner = caller.getDeclaringClass();
        Set<String> found = new HashSet<>();
        try (InputStream in = owner.getClassLoader().getResourceAsStream(owner.getName().replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_FRAMES);
            for (MethodNode method : node.methods) {
                if (!method.name.equals(caller.getMethodName()) || !method.desc.equals(caller.getDescriptor())) {
                    continue;
                }
                int line = -1;
                InvokeDynamicInsnNode made = null;
                for (AbstractInsnNode insn : method.instructions) {
                    if (insn instanceof LineNumberNode number) {
                        line = number.line;
                    } else if (insn instanceof InvokeDynamicInsnNode indy && indy.bsm.getOwner().equals("java/lang/invoke/LambdaMetafactory")
                            && indy.desc.endsWith(")Ljava/util/function/Consumer;")) {
                        made = indy;
                    } else if (insn instanceof MethodInsnNode call && call.name.equals("addListener")) {
                        if (made != null && line == caller.getLineNumber()) {
                            found.add(((Type) made.bsmArgs[2]).getArgumentTypes()[0].getClassName());
                        }
                        made = null;
                    }
                }
            }
            if (found.size() == 1) {
                return Class.forName(found.iterator().next(), false, owner.getClassLoader());
            }
        } catch (Exception exception) {
            throw new IllegalArgumentException("No event type for a listener added by " + caller, exception);
        }
        throw new IllegalArgumentException("No event type for a listener added by " + caller + (found.isEmpty() ? "" : ": one of " + found));
    }
}
