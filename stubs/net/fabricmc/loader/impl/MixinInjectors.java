// Stand-in for Fabric Loader (the host, not rebuilt here): the members the mod uses and the loading the stand-in server needs.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the HEAD injectors of a mixin config without rewriting classes: the stand-in host's
 * methods call {@link #callHead} first, which runs each matching handler with a CallbackInfo.
 */
public final class MixinInjectors {
    private record Injector(Object mixin, Method handler) {}

    /** "target.Class#selector" to the handlers injected there. */
    private static final Map<String, List<Injector>> HEAD = new ConcurrentHashMap<>();

    private MixinInjectors() {}

    public static void clear() {
        HEAD.clear();
    }

    /** Applies each class named under "mixins" and "server" in the config's package. */
    public static void apply(ClassLoader loader, JsonObject config) throws Exception {
        String pkg = config.get("package").getAsString();
        for (String side : List.of("mixins", "server")) {
            if (!config.has(side)) continue;
            for (JsonElement name : config.getAsJsonArray(side)) applyClass(loader, pkg + "." + name.getAsString());
        }
    }

    private static void applyClass(ClassLoader loader, String className) throws Exception {
        List<String> targets = mixinTargets(loader, className);
        Class<?> mixinClass = Class.forName(className, true, loader);
        Object mixin = instantiate(mixinClass);
        for (Method method : mixinClass.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject == null) continue;
            boolean atHead = false;
            for (At at : inject.at()) atHead |= at.value().equals("HEAD");
            if (!atHead) continue;
            method.setAccessible(true);
            for (String target : targets) {
                for (String selector : inject.method()) {
                    HEAD.computeIfAbsent(target + "#" + selector, k -> new CopyOnWriteArrayList<>())
                            .add(new Injector(mixin, method));
                }
            }
        }
    }

    /** @Mixin is kept in the class file only, so it is read with ASM. */
    private static List<String> mixinTargets(ClassLoader loader, String className) throws IOException {
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new IOException(className + " not found");
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        List<AnnotationNode> annotations = node.invisibleAnnotations != null ? node.invisibleAnnotations : List.of();
        for (AnnotationNode annotation : annotations) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (!annotation.values.get(i).equals("value")) continue;
                for (Object type : (List<?>) annotation.values.get(i + 1)) targets.add(((Type) type).getClassName());
            }
        }
        return targets;
    }

    /** A mixin class is usually abstract, so a concrete subclass of it is defined for the instance. */
    private static Object instantiate(Class<?> mixinClass) throws Exception {
        if (!Modifier.isAbstract(mixinClass.getModifiers())) {
            var constructor = mixinClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        try {
            // Defined by an earlier load in the same class loader.
            return Class.forName(mixinClass.getName() + "$$Applied", true, mixinClass.getClassLoader())
                    .getConstructor().newInstance();
        } catch (ClassNotFoundException notYet) {
            // Defined below.
        }
        String parent = Type.getInternalName(mixinClass);
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, parent + "$$Applied", null, parent, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, parent, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(1, 1);
        init.visitEnd();
        writer.visitEnd();
        Class<?> applied = MethodHandles.privateLookupIn(mixinClass, MethodHandles.lookup()).defineClass(writer.toByteArray());
        return applied.getConstructor().newInstance();
    }

    /**
     * Runs the HEAD handlers injected into the target's method, given as name plus descriptor;
     * a handler's selector may be either that or the bare name. The caller skips its body when the
     * returned CallbackInfo is cancelled.
     */
    public static CallbackInfo callHead(Object target, String method, Object... args) {
        String name = method.substring(0, method.indexOf('('));
        CallbackInfo ci = new CallbackInfo(name, true);
        Object[] withCi = java.util.Arrays.copyOf(args, args.length + 1);
        withCi[args.length] = ci;
        for (String selector : List.of(method, name)) {
            for (Injector injector : HEAD.getOrDefault(target.getClass().getName() + "#" + selector, List.of())) {
                try {
                    injector.handler().invoke(injector.mixin(), withCi);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Mixin handler " + injector.handler() + " failed", e);
                }
            }
        }
        return ci;
    }
}
