// Stand-in for Sponge Mixin's transformer: a java agent that merges the mod's mixins (read as class bytes, never loaded) into their targets as they load.
package org.spongepowered.asm.mixin.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * {@code -javaagent:<stubs jar>=a.mixins.json,b.mixins.json}: {@code @Shadow}/{@code @Mutable} fields, copied members
 * and static initialisers, {@code @Inject} at HEAD, RETURN and TAIL. Nothing else of Mixin.
 */
public final class MixinAgent implements ClassFileTransformer {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String MUTABLE = "Lorg/spongepowered/asm/mixin/Mutable;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";
    /** The stand-in's own refmap: official names of targeted methods whose stand-ins carry the SRG name. */
    private static final Map<String, String> NAMES = Map.of("getSeaLevel", "m_6337_", "create", "m_255302_");

    /** Target internal name → bytes of the mixins applied to it, in config order. */
    private final Map<String, List<byte[]>> mixins = new LinkedHashMap<>();

    public static void premain(String args, Instrumentation inst) {
        MixinAgent agent = new MixinAgent();
        for (String config : (args == null ? "" : args).split(",")) {
            if (!config.isBlank()) {
                try {
                    agent.readConfig(config.trim());
                } catch (Exception e) {
                    System.err.println("[MixinAgent] cannot read mixin config " + config.trim());
                    e.printStackTrace();
                }
            }
        }
        inst.addTransformer(agent);
    }

    private void readConfig(String config) throws IOException {
        JsonObject json;
        try (InputStream in = resource(ClassLoader.getSystemClassLoader(), config)) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Only the package and the mixin lists are read from a config; other keys of a Mixin
        // config, such as refmap, priority or required, are ignored here.
        String pkg = json.get("package").getAsString();
        // The client and server lists are applied here whatever the side, whereas Mixin applies
        // them only on that side.
        for (String list : new String[] {"mixins", "client", "server"}) {
            if (json.has(list)) {
                for (JsonElement entry : json.getAsJsonArray(list)) {
                    String name = (pkg + "." + entry.getAsString()).replace('.', '/');
                    byte[] bytes;
                    try (InputStream in = resource(ClassLoader.getSystemClassLoader(), name + ".class")) {
                        bytes = in.readAllBytes();
                    }
                    AnnotationNode mixin = annotation(read(bytes).invisibleAnnotations, MIXIN);
                    if (mixin == null) {
                        throw new IllegalStateException(name + " (in " + config + ") has no @Mixin");
                    }
                    for (Type target : MixinAgent.<List<Type>>value(mixin, "value", List.of())) {
                        mixins.computeIfAbsent(target.getInternalName(), k -> new ArrayList<>()).add(bytes);
                    }
                }
            }
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<byte[]> applied = className == null ? null : mixins.get(className);
        if (applied == null) {
            return null;
        }
        try {
            ClassNode target = read(bytes);
            Map<MethodNode, Points> points = new HashMap<>(); // shared: one mixin's code is no injection point of another
            for (byte[] mixin : applied) {
                apply(target, read(mixin), points);
            }
            ClassWriter writer = new Writer(loader == null ? ClassLoader.getSystemClassLoader() : loader);
            target.accept(writer);
            return writer.toByteArray();
        } catch (Throwable e) {
            System.err.println("[MixinAgent] failed to apply mixins to " + className + "; it loads unchanged");
            e.printStackTrace();
            return null;
        }
    }

    /** Merges one mixin into the target. */
    private static void apply(ClassNode target, ClassNode raw, Map<MethodNode, Points> points) {
        String mx = raw.name;
        List<MethodNode> original = new ArrayList<>(target.methods);
        for (FieldNode f : raw.fields) {
            FieldNode existing = target.fields.stream().filter(t -> t.name.equals(f.name)).findFirst().orElse(null);
            if (shadow(f.invisibleAnnotations)) {
                if (existing == null || !existing.desc.equals(f.desc)) {
                    throw new IllegalStateException("@Shadow field " + f.name + " " + f.desc + " of " + mx + " is not in " + target.name);
                }
                if (annotation(f.invisibleAnnotations, MUTABLE) != null) {
                    existing.access &= ~Opcodes.ACC_FINAL;
                }
            }
        }
        ClassNode mixin = new ClassNode();
        raw.accept(new ClassRemapper(mixin, new SimpleRemapper(mx, target.name)));

        for (FieldNode f : mixin.fields) {
            if (!shadow(f.invisibleAnnotations)) {
                target.fields.add(f);
            }
        }
        for (MethodNode m : mixin.methods) {
            if (!copied(m)) {
                continue;
            }
            if (m.name.equals("<clinit>")) {
                mergeInitialiser(target, m);
                continue;
            }
            target.methods.add(m);
            AnnotationNode inject = annotation(m.invisibleAnnotations, INJECT);
            if (inject == null) {
                continue;
            }
            boolean cancellable = value(inject, "cancellable", false);
            for (String selector : MixinAgent.<List<String>>value(inject, "method", List.of())) {
                MethodNode tm = select(original, selector, m, target.name);
                Points p = points.computeIfAbsent(tm, MixinAgent::points);
                for (AnnotationNode at : MixinAgent.<List<AnnotationNode>>value(inject, "at", List.of())) {
                    String where = value(at, "value", "");
                    switch (where) {
                        case "HEAD" -> tm.instructions.insertBefore(p.head, callback(target, tm, m, cancellable, false));
                        case "RETURN" -> p.returns.forEach(r -> tm.instructions.insertBefore(r, callback(target, tm, m, cancellable, true)));
                        case "TAIL" -> tm.instructions.insertBefore(p.returns.get(p.returns.size() - 1), callback(target, tm, m, cancellable, true));
                        default -> throw new IllegalStateException("@At(\"" + where + "\") of " + mx + "." + m.name + " is not supported");
                    }
                }
            }
        }
    }

    /** Copied into the target: everything but constructors, @Shadow and abstract methods. */
    private static boolean copied(MethodNode m) {
        return !m.name.equals("<init>") && !shadow(m.invisibleAnnotations) && (m.access & Opcodes.ACC_ABSTRACT) == 0;
    }

    /** Runs the mixin's static initialiser after the target's: each return of the target's jumps to it. */
    private static void mergeInitialiser(ClassNode target, MethodNode init) {
        MethodNode clinit = find(target.methods, "<clinit>", "()V");
        if (clinit == null) {
            clinit = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
            clinit.instructions.add(new InsnNode(Opcodes.RETURN));
            target.methods.add(clinit);
        }
        LabelNode start = new LabelNode();
        LabelNode end = new LabelNode();
        replaceReturns(clinit.instructions, start);
        replaceReturns(init.instructions, end);
        clinit.instructions.add(start);
        clinit.instructions.add(init.instructions);
        clinit.instructions.add(end);
        clinit.instructions.add(new InsnNode(Opcodes.RETURN));
        clinit.tryCatchBlocks.addAll(init.tryCatchBlocks);
        clinit.maxLocals = Math.max(clinit.maxLocals, init.maxLocals);
    }

    private static void replaceReturns(InsnList insns, LabelNode to) {
        for (AbstractInsnNode insn : insns.toArray()) {
            if (insn.getOpcode() == Opcodes.RETURN) {
                insns.set(insn, new JumpInsnNode(Opcodes.GOTO, to));
            }
        }
    }

    /** The target method of an @Inject selector: by name (or its SRG alias) and, when given, descriptor. */
    private static MethodNode select(List<MethodNode> methods, String selector, MethodNode handler, String owner) {
        int paren = selector.indexOf('(');
        String name = paren < 0 ? selector : selector.substring(0, paren);
        String desc = paren < 0 ? null : selector.substring(paren);
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        for (MethodNode m : methods) {
            // A selector name is matched as written or through the fixed NAMES map only, where
            // Mixin would look the name up in the refmap that the config names.
            if ((m.name.equals(name) || m.name.equals(NAMES.get(name))) && (desc == null || m.desc.equals(desc))
                    && (handlerArgs.length == 1 || Arrays.equals(Arrays.copyOf(handlerArgs, handlerArgs.length - 1), Type.getArgumentTypes(m.desc)))) {
                return m;
            }
        }
        throw new IllegalStateException("@Inject target " + selector + " of handler " + handler.name + handler.desc + " not found in " + owner);
    }

    /** Injection points of a method, taken before anything is injected into it. */
    private record Points(AbstractInsnNode head, List<AbstractInsnNode> returns) {
    }

    private static Points points(MethodNode m) {
        List<AbstractInsnNode> returns = new ArrayList<>();
        AbstractInsnNode head = m.instructions.getFirst();
        int pending = 0; // objects created by NEW whose constructor has not yet been called
        boolean superCalled = !m.name.equals("<init>");
        for (AbstractInsnNode insn : m.instructions) {
            int op = insn.getOpcode();
            if (op >= Opcodes.IRETURN && op <= Opcodes.RETURN) {
                returns.add(insn);
            } else if (!superCalled && op == Opcodes.NEW) {
                pending++;
            } else if (!superCalled && op == Opcodes.INVOKESPECIAL && ((MethodInsnNode) insn).name.equals("<init>")) {
                if (pending-- == 0) {
                    superCalled = true;
                    head = insn.getNext(); // constructors: HEAD is just after super(...) / this(...)
                }
            }
        }
        if (head == null || returns.isEmpty()) {
            throw new IllegalStateException("cannot inject into " + m.name + m.desc + ": no code or no return");
        }
        return new Points(head, returns);
    }

    /** Calls one handler (with the target's arguments when it takes them); returns at once when it cancelled. */
    private static InsnList callback(ClassNode target, MethodNode tm, MethodNode handler, boolean cancellable, boolean atReturn) {
        Type returnType = Type.getReturnType(tm.desc);
        boolean isVoid = returnType.getSort() == Type.VOID;
        boolean isStatic = (tm.access & Opcodes.ACC_STATIC) != 0;
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        String ci = isVoid ? CI : CIR;
        if (!handlerArgs[handlerArgs.length - 1].getInternalName().equals(ci) || isStatic != ((handler.access & Opcodes.ACC_STATIC) != 0)) {
            throw new IllegalStateException("handler " + handler.name + handler.desc + " must be " + (isStatic ? "static" : "non-static")
                    + " and end with " + ci + " to inject into " + target.name + "." + tm.name + tm.desc);
        }
        InsnList insns = new InsnList();
        int valueSlot = -1;
        if (atReturn && !isVoid) {
            valueSlot = tm.maxLocals;
            tm.maxLocals += returnType.getSize();
            insns.add(new VarInsnNode(returnType.getOpcode(Opcodes.ISTORE), valueSlot));
        }
        int ciSlot = tm.maxLocals++;
        insns.add(new TypeInsnNode(Opcodes.NEW, ci));
        insns.add(new InsnNode(Opcodes.DUP));
        insns.add(new LdcInsnNode(tm.name));
        insns.add(new InsnNode(cancellable ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
        if (valueSlot >= 0) {
            insns.add(new VarInsnNode(returnType.getOpcode(Opcodes.ILOAD), valueSlot));
            // A primitive return value is boxed and passed to the Object constructor, whereas
            // Mixin's CallbackInfoReturnable has a constructor and a getter for each primitive
            // type.
            box(insns, returnType);
            insns.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, ci, "<init>", "(Ljava/lang/String;ZLjava/lang/Object;)V"));
        } else {
            insns.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, ci, "<init>", "(Ljava/lang/String;Z)V"));
        }
        insns.add(new VarInsnNode(Opcodes.ASTORE, ciSlot));
        int slot = 0;
        if (!isStatic) {
            insns.add(new VarInsnNode(Opcodes.ALOAD, slot++));
        }
        if (handlerArgs.length > 1) {
            for (Type arg : Type.getArgumentTypes(tm.desc)) {
                insns.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                slot += arg.getSize();
            }
        }
        insns.add(new VarInsnNode(Opcodes.ALOAD, ciSlot));
        int invoke = isStatic ? Opcodes.INVOKESTATIC
                : (handler.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
        insns.add(new MethodInsnNode(invoke, target.name, handler.name, handler.desc));
        if (cancellable) {
            LabelNode proceed = new LabelNode();
            insns.add(new VarInsnNode(Opcodes.ALOAD, ciSlot));
            insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CI, "isCancelled", "()Z"));
            insns.add(new JumpInsnNode(Opcodes.IFEQ, proceed));
            if (!isVoid) {
                insns.add(new VarInsnNode(Opcodes.ALOAD, ciSlot));
                insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
                unbox(insns, returnType);
            }
            insns.add(new InsnNode(returnType.getOpcode(Opcodes.IRETURN)));
            insns.add(proceed);
        }
        if (valueSlot >= 0) {
            insns.add(new VarInsnNode(returnType.getOpcode(Opcodes.ILOAD), valueSlot));
        }
        return insns;
    }

    private static final String[] BOXES = {null, "Boolean", "Character", "Byte", "Short", "Integer", "Float", "Long", "Double"};

    private static void box(InsnList insns, Type type) {
        if (type.getSort() <= Type.DOUBLE) {
            String box = "java/lang/" + BOXES[type.getSort()];
            insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, box, "valueOf", "(" + type.getDescriptor() + ")L" + box + ";"));
        }
    }

    private static void unbox(InsnList insns, Type type) {
        if (type.getSort() <= Type.DOUBLE) {
            String box = "java/lang/" + BOXES[type.getSort()];
            insns.add(new TypeInsnNode(Opcodes.CHECKCAST, box));
            insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, box, type.getClassName() + "Value", "()" + type.getDescriptor()));
        } else if (!type.getInternalName().equals("java/lang/Object")) {
            insns.add(new TypeInsnNode(Opcodes.CHECKCAST, type.getInternalName()));
        }
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    private static InputStream resource(ClassLoader loader, String name) throws IOException {
        InputStream in = loader.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " is not on the class path");
        }
        return in;
    }

    private static MethodNode find(List<MethodNode> methods, String name, String desc) {
        return methods.stream().filter(m -> m.name.equals(name) && m.desc.equals(desc)).findFirst().orElse(null);
    }

    private static boolean shadow(List<AnnotationNode> annotations) {
        return annotation(annotations, SHADOW) != null;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        return annotations == null ? null : annotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(AnnotationNode annotation, String name, T fallback) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                return (T) annotation.values.get(i + 1);
            }
        }
        return fallback;
    }

    /** Computes frames without loading classes: the hierarchy comes from class files read as resources. */
    private static final class Writer extends ClassWriter {
        private static final Map<String, String[]> HEADERS = new ConcurrentHashMap<>(); // name → {super, "i" if interface}
        private final ClassLoader loader;

        Writer(ClassLoader loader) {
            super(ClassWriter.COMPUTE_FRAMES);
            this.loader = loader;
        }

        @Override
        protected String getCommonSuperClass(String a, String b) {
            List<String> chainA = chain(a);
            for (String type : chain(b)) {
                if (chainA.contains(type)) {
                    return type;
                }
            }
            return "java/lang/Object";
        }

        /** The class and its superclasses; only java/lang/Object for interfaces and unreadable classes. */
        private List<String> chain(String type) {
            List<String> chain = new ArrayList<>();
            for (String t = type; t != null && !t.equals("java/lang/Object"); t = header(t)[0]) {
                if (header(t)[1] != null) {
                    return List.of("java/lang/Object");
                }
                chain.add(t);
            }
            chain.add("java/lang/Object");
            return chain;
        }

        private String[] header(String type) {
            return HEADERS.computeIfAbsent(type, t -> {
                try (InputStream in = resource(loader, t + ".class")) {
                    ClassReader reader = new ClassReader(in);
                    return new String[] {reader.getSuperName(), (reader.getAccess() & Opcodes.ACC_INTERFACE) != 0 ? "i" : null};
                } catch (IOException e) {
                    return new String[] {null, "i"}; // unknown: treated like an interface, i.e. as java/lang/Object
                }
            });
        }
    }
}
