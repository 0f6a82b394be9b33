/*
 * Inspects density-function trees by reflection, so its queries still work when accessor names are
 * absent at runtime. Every query first strips HolderHolder and MarkerOrMarked wrappers. It then
 * reads values through resolveAccessorMethod, which tries an exact name, then a known record
 * position, then the single zero-arg method of the wanted type. Three collectors walk the whole
 * tree depth-first with their own stack and an identity-keyed visited map, expanding wrappers,
 * spline coordinate functions and the children found by the cached child accessors. Any reflective
 * failure surfaces as an IllegalStateException from invoke.
 */
package net.pellatec.oceancore.worldgen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

final class DensityFunctionStructureHelper {
    private static final String SHIFTED_NOISE_CLASS = "net.minecraft.world.level.levelgen.DensityFunctions$ShiftedNoise";
    private static final String NOISE_CLASS = "net.minecraft.world.level.levelgen.DensityFunctions$Noise";
    /**
     * Per-class list of zero-arg declared methods returning a DensityFunction; filled on first use
     * of each class and shared across threads, so each class is scanned once.
     */
    private static final Map<Class<?>, List<Method>> CHILD_ACCESSOR_CACHE = new ConcurrentHashMap<>();

    private DensityFunctionStructureHelper() {
    }

    /**
     * Loops until the node is neither a HolderHolder nor a MarkerOrMarked, so stacked wrappers
     * collapse to the first other function; a non-wrapper input is returned as is.
     */
    static DensityFunction unwrapDelegates(DensityFunction function) {
        DensityFunction current = function;
        while (true) {
            if (current instanceof DensityFunctions.HolderHolder holderHolder) {
                current = holderHolder.f_208636_().m_203334_();
                continue;
            }
            if (current instanceof DensityFunctions.MarkerOrMarked marker) {
                current = marker.m_207056_();
                continue;
            }
            return current;
        }
    }

    /**
     * True only when the unwrapped root itself is a Spline; splines deeper in the tree do not
     * count.
     */
    static boolean isSplineRoot(DensityFunction function) {
        return unwrapDelegates(function) instanceof DensityFunctions.Spline;
    }

    /**
     * Uses the root's "value" accessor as a Double, or failing that a record's single double
     * component or the class's only zero-arg double-returning method, so any node of that shape
     * yields a number; empty when nothing matches or the accessor returns null.
     */
    static Optional<Double> constantValue(DensityFunction function) {
        DensityFunction root = unwrapDelegates(function);
        return findAccessorValue(root, "value", Double.class);
    }

    static Optional<String> rootBinaryType(DensityFunction function) {
        DensityFunction root = unwrapDelegates(function);
        // Accepts any accessor whose return type is an enum, falling back to the class's only
        // zero-arg enum-returning method; callers get the constant's toString and compare it as
        // text.
        Method method = resolveAccessorMethod(root.getClass(), "type", Enum.class);
        if (method == null) {
            return Optional.empty();
        }
        Object value = invoke(method, root);
        return value == null ? Optional.empty() : Optional.of(value.toString());
    }

    static boolean rootHasBinaryConstant(DensityFunction function, String typeName, double expected, double tolerance) {
        if (!typeName.equals(rootBinaryType(function).orElse(""))) {
            return false;
        }
        // One immediate child within tolerance is enough; e.g. expected 2.0 with tolerance 0.01
        // accepts a constant child of 1.995 but not 2.02.
        for (DensityFunction child : immediateChildren(function)) {
            Optional<Double> value = constantValue(child);
            if (value.isPresent() && Math.abs(value.get() - expected) <= tolerance) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks one level down: true when some immediate child of the root is itself a typeName node
     * with a matching constant child, with wrappers at each level skipped by unwrapDelegates.
     */
    static boolean rootHasImmediateChildBinaryConstant(
        DensityFunction function,
        String typeName,
        double expected,
        double tolerance
    ) {
        for (DensityFunction child : immediateChildren(function)) {
            if (rootHasBinaryConstant(child, typeName, expected, tolerance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls every cached child accessor on the unwrapped root and keeps each returned instance
     * once by identity, so a node holding the same function in two components yields it once; null
     * results are dropped, and the order follows getDeclaredMethods, which Java does not define.
     */
    static List<DensityFunction> immediateChildren(DensityFunction function) {
        DensityFunction root = unwrapDelegates(function);
        List<DensityFunction> children = new ArrayList<>();
        Map<DensityFunction, Boolean> seen = new IdentityHashMap<>();
        for (Method accessor : childAccessors(root.getClass())) {
            Object value = invoke(accessor, root);
            if (value instanceof DensityFunction child && seen.put(child, Boolean.TRUE) == null) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Collects the ids of noises used by Noise and ShiftedNoise nodes anywhere in the tree, in
     * first-seen order.
     */
    static DensityFunctionSignature signature(DensityFunction function) {
        SignatureCollector collector = new SignatureCollector();
        collector.visit(function);
        return collector.build();
    }

    /**
     * Returns the first ShiftedNoise, in depth-first order, whose noise key id equals noiseId;
     * empty when none is found.
     */
    static Optional<ShiftedNoiseInfo> findShiftedNoise(DensityFunction function, ResourceLocation noiseId) {
        ShiftedNoiseCollector collector = new ShiftedNoiseCollector(noiseId);
        collector.visit(function);
        return collector.result();
    }

    /**
     * Result ranges from 0 to expectedScales.length: the number of expected scales claimed by
     * distinct ShiftedNoise nodes.
     */
    static int countShiftedNoisesWithScales(DensityFunction function, double[] expectedScales, double tolerance) {
        ShiftedNoiseScaleCounter counter = new ShiftedNoiseScaleCounter(expectedScales, tolerance);
        counter.visit(function);
        return counter.matchCount();
    }

    /**
     * Shift inputs, horizontal scale and noise holder read from one matching ShiftedNoise node.
     */
    record ShiftedNoiseInfo(
        DensityFunction shiftX,
        DensityFunction shiftZ,
        double xzScale,
        Holder<NormalNoise.NoiseParameters> noise
    ) {
    }

    static final class DensityFunctionSignature {
        private final Set<ResourceLocation> noiseIds;

        private DensityFunctionSignature(Set<ResourceLocation> noiseIds) {
            this.noiseIds = noiseIds;
        }

        boolean contains(ResourceLocation noiseId) {
            return noiseIds.contains(noiseId);
        }

        boolean containsAll(ResourceLocation... noiseIds) {
            for (ResourceLocation noiseId : noiseIds) {
                if (!this.noiseIds.contains(noiseId)) {
                    return false;
                }
            }
            return true;
        }

        boolean containsOnly(ResourceLocation... noiseIds) {
            // Size check plus containment; e.g. a signature {a, b} gives true for (a, b) or (b, a)
            // but false for (a) or (a, b, c).
            return this.noiseIds.size() == noiseIds.length && containsAll(noiseIds);
        }

        int size() {
            return noiseIds.size();
        }

        Set<ResourceLocation> ids() {
            return noiseIds;
        }

        @Override
        public String toString() {
            // Comma-separated in the set's insertion order, which is the order noises were first
            // reached.
            return noiseIds.stream().map(ResourceLocation::toString).collect(Collectors.joining(", "));
        }
    }

    private static final class SignatureCollector {
        /**
         * Identity keys let structurally equal but distinct nodes each be visited, while a shared
         * instance or a cycle is entered only once.
         */
        private final Map<Object, Boolean> visited = new IdentityHashMap<>();
        private final Set<ResourceLocation> noiseIds = new LinkedHashSet<>();

        private void visit(Object root) {
            Deque<Object> stack = new ArrayDeque<>();
            stack.push(root);
            while (!stack.isEmpty()) {
                Object node = stack.pop();
                // Null results from accessors are skipped; the put both tests and marks the node.
                if (node == null || visited.put(node, Boolean.TRUE) != null) {
                    continue;
                }
                // Wrappers only push their inner function; they have no children of their own to
                // scan.
                if (node instanceof DensityFunctions.HolderHolder holderHolder) {
                    stack.push(holderHolder.f_208636_().m_203334_());
                    continue;
                }
                if (node instanceof DensityFunctions.MarkerOrMarked marker) {
                    stack.push(marker.m_207056_());
                    continue;
                }
                // A Spline's inputs sit inside its CubicSpline rather than in DensityFunction
                // accessors, so they are gathered separately.
                if (node instanceof DensityFunctions.Spline spline) {
                    enqueueSplineNodes(spline.f_211702_(), stack);
                    continue;
                }
                // A recorded noise node is a leaf; only other functions, or noise nodes whose
                // holder could not be read, have their children pushed, so a ShiftedNoise's shift
                // inputs are not scanned for further noises.
                if (node instanceof DensityFunction densityFunction && !captureNoise(densityFunction)) {
                    stack.addAll(immediateChildren(densityFunction));
                }
            }
        }

        /**
         * Walks the spline tree with its own stack: each Multipoint pushes its coordinate's
         * function onto the caller's stack and its child splines onto splineStack, and other
         * spline kinds add nothing. It keeps no visited set, so a shared sub-spline is walked
         * again, though the functions it pushes are still deduplicated by the caller.
         */
        private static void enqueueSplineNodes(CubicSpline<?, ?> spline, Deque<Object> stack) {
            Deque<CubicSpline<?, ?>> splineStack = new ArrayDeque<>();
            splineStack.push(spline);
            while (!splineStack.isEmpty()) {
                CubicSpline<?, ?> current = splineStack.pop();
                if (current instanceof CubicSpline.Multipoint<?, ?> multipoint) {
                    Object coordinate = multipoint.f_184319_();
                    if (coordinate instanceof DensityFunctions.Spline.Coordinate densityCoordinate) {
                        stack.push(densityCoordinate.f_224122_().m_203334_());
                    }
                    splineStack.addAll(multipoint.f_184321_());
                }
            }
        }

        private boolean captureNoise(DensityFunction function) {
            // Matches the exact runtime class name, so subclasses or other node types are never
            // treated as noise here.
            String className = function.getClass().getName();
            if (!SHIFTED_NOISE_CLASS.equals(className) && !NOISE_CLASS.equals(className)) {
                return false;
            }
            // A readable holder ends descent even when its noise has no key; in that case no id is
            // added.
            return DensityFunctionStructureHelper.findNoiseHolder(function).map(noiseHolder -> {
                noiseHolder.f_223997_().m_203543_().map(ResourceKey::m_135782_).ifPresent(noiseIds::add);
                return true;
            }).orElse(false);
        }

        private DensityFunctionSignature build() {
            // The unmodifiable view wraps the live set, so a later visit on the same collector
            // would still change a signature already built.
            return new DensityFunctionSignature(Collections.unmodifiableSet(noiseIds));
        }
    }

    private static final class ShiftedNoiseCollector {
        private final ResourceLocation targetNoise;
        private final Map<Object, Boolean> visited = new IdentityHashMap<>();
        /**
         * Stays null until a match; once set, the loop in visit stops at its next check.
         */
        private ShiftedNoiseInfo result;

        private ShiftedNoiseCollector(ResourceLocation targetNoise) {
            this.targetNoise = targetNoise;
        }

        private void visit(Object root) {
            Deque<Object> stack = new ArrayDeque<>();
            stack.push(root);
            // Checking result here makes the first match in traversal order win.
            while (!stack.isEmpty() && result == null) {
                Object node = stack.pop();
                if (node == null || visited.put(node, Boolean.TRUE) != null) {
                    continue;
                }
                if (node instanceof DensityFunctions.HolderHolder holderHolder) {
                    stack.push(holderHolder.f_208636_().m_203334_());
                    continue;
                }
                if (node instanceof DensityFunctions.MarkerOrMarked marker) {
                    stack.push(marker.m_207056_());
                    continue;
                }
                if (node instanceof DensityFunctions.Spline spline) {
                    SignatureCollector.enqueueSplineNodes(spline.f_211702_(), stack);
                    continue;
                }
                if (node instanceof DensityFunction densityFunction && !captureShiftedNoise(densityFunction)) {
                    stack.addAll(immediateChildren(densityFunction));
                }
            }
        }

        private boolean captureShiftedNoise(DensityFunction function) {
            if (!SHIFTED_NOISE_CLASS.equals(function.getClass().getName())) {
                return false;
            }

            Optional<DensityFunction.NoiseHolder> noiseHolder = findNoiseHolder(function);
            Optional<DensityFunction> shiftX = findAccessorValue(function, "shiftX", DensityFunction.class);
            Optional<DensityFunction> shiftZ = findAccessorValue(function, "shiftZ", DensityFunction.class);
            Optional<Double> xzScale = findAccessorValue(function, "xzScale", Double.class);

            // If any of the four parts cannot be read, the node counts as an ordinary function and
            // its children are searched.
            if (noiseHolder.isEmpty() || shiftX.isEmpty() || shiftZ.isEmpty() || xzScale.isEmpty()) {
                return false;
            }

            Holder<NormalNoise.NoiseParameters> noise = noiseHolder.get().f_223997_();
            // A holder without a key, or with a different id, is not a match.
            if (noise.m_203543_().map(ResourceKey::m_135782_).filter(targetNoise::equals).isPresent()) {
                result = new ShiftedNoiseInfo(shiftX.get(), shiftZ.get(), xzScale.get(), noise);
            }
            // True even for a non-matching ShiftedNoise, so its shift inputs are not searched and
            // a target nested inside them is not found.
            return true;
        }

        private Optional<ShiftedNoiseInfo> result() {
            return Optional.ofNullable(result);
        }
    }

    private static final class ShiftedNoiseScaleCounter {
        private final double[] expectedScales;
        private final double tolerance;
        private final Map<Object, Boolean> visited = new IdentityHashMap<>();
        /**
         * One flag per expected scale; once a slot is matched it is never claimed again.
         */
        private final boolean[] matched;

        private ShiftedNoiseScaleCounter(double[] expectedScales, double tolerance) {
            this.expectedScales = expectedScales;
            this.tolerance = tolerance;
            this.matched = new boolean[expectedScales.length];
        }

        private void visit(Object root) {
            Deque<Object> stack = new ArrayDeque<>();
            stack.push(root);
            while (!stack.isEmpty()) {
                Object node = stack.pop();
                if (node == null || visited.put(node, Boolean.TRUE) != null) {
                    continue;
                }
                if (node instanceof DensityFunctions.HolderHolder holderHolder) {
                    stack.push(holderHolder.f_208636_().m_203334_());
                    continue;
                }
                if (node instanceof DensityFunctions.MarkerOrMarked marker) {
                    stack.push(marker.m_207056_());
                    continue;
                }
                if (node instanceof DensityFunctions.Spline spline) {
                    SignatureCollector.enqueueSplineNodes(spline.f_211702_(), stack);
                    continue;
                }
                if (node instanceof DensityFunction densityFunction) {
                    // ShiftedNoise nodes are leaves here whether or not their scale matches.
                    if (SHIFTED_NOISE_CLASS.equals(densityFunction.getClass().getName())) {
                        findAccessorValue(densityFunction, "xzScale", Double.class).ifPresent(scale -> {
                            // Each scale claims the first still-unmatched slot within tolerance;
                            // e.g. expected {0.25, 0.25, 0.5} and three nodes scaled 0.25 fill two
                            // slots and the third finds none, giving 2. One instance reached twice
                            // counts once because of visited.
                            for (int i = 0; i < expectedScales.length; i++) {
                                if (!matched[i] && Math.abs(scale - expectedScales[i]) <= tolerance) {
                                    matched[i] = true;
                                    break;
                                }
                            }
                        });
                    } else {
                        stack.addAll(immediateChildren(densityFunction));
                    }
                }
            }
        }

        private int matchCount() {
            int count = 0;
            for (boolean m : matched) {
                if (m) count++;
            }
            return count;
        }
    }

    /**
     * Finds a zero-arg method by exact name on the class or its superclasses, nearest first, and
     * opens it for reflection; null when none exists. Interfaces are not searched.
     */
    private static Method findMethod(Class<?> owner, String name) {
        Class<?> current = owner;
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Only methods declared on the class itself count, not inherited ones.
     */
    private static List<Method> childAccessors(Class<?> owner) {
        return CHILD_ACCESSOR_CACHE.computeIfAbsent(owner, cls -> {
            List<Method> accessors = new ArrayList<>();
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getParameterCount() == 0 && DensityFunction.class.isAssignableFrom(method.getReturnType())) {
                    method.setAccessible(true);
                    accessors.add(method);
                }
            }
            return List.copyOf(accessors);
        });
    }

    /**
     * Reads the node's "noise" accessor as a NoiseHolder, using the same name and record-position
     * fallbacks.
     */
    private static Optional<DensityFunction.NoiseHolder> findNoiseHolder(DensityFunction function) {
        return findAccessorValue(function, "noise", DensityFunction.NoiseHolder.class);
    }

    /**
     * returnType.cast holds because resolveAccessorMethod has already checked the return type; a
     * primitive double result arrives boxed, which is why Double.class works for double accessors.
     */
    private static <T> Optional<T> findAccessorValue(Object target, String accessorName, Class<T> returnType) {
        Method method = resolveAccessorMethod(target.getClass(), accessorName, returnType);
        if (method == null) {
            return Optional.empty();
        }
        Object value = invoke(method, target);
        if (value == null) {
            return Optional.empty();
        }
        return Optional.of(returnType.cast(value));
    }

    /**
     * Tried in order: exact name with a compatible return type, then a known record position, then
     * the single zero-arg method of that type. A named method with the wrong return type is passed
     * over, not used.
     */
    private static Method resolveAccessorMethod(Class<?> owner, String accessorName, Class<?> returnType) {
        Method named = findMethod(owner, accessorName);
        if (named != null && isCompatibleReturnType(named.getReturnType(), returnType)) {
            return named;
        }

        Method recordAccessor = knownRecordAccessor(owner, accessorName, returnType);
        if (recordAccessor != null) {
            return recordAccessor;
        }

        return uniqueZeroArgMethod(owner, returnType);
    }

    // Falls back to record component positions when accessor names are not available at runtime.
    private static Method knownRecordAccessor(Class<?> owner, String accessorName, Class<?> returnType) {
        // Position fallbacks apply only to records.
        if (!owner.isRecord()) {
            return null;
        }

        // Positions in the Noise record; other names fall through to the "value" check and then
        // null.
        if (NOISE_CLASS.equals(owner.getName())) {
            if ("noise".equals(accessorName)) {
                return recordAccessor(owner, 0, returnType);
            }
            if ("xzScale".equals(accessorName)) {
                return recordAccessor(owner, 1, returnType);
            }
        }

        // Positions in the ShiftedNoise record; recordAccessor checks each index's range and
        // return type, so a mismatch yields null rather than a wrong method.
        if (SHIFTED_NOISE_CLASS.equals(owner.getName())) {
            if ("shiftX".equals(accessorName)) {
                return recordAccessor(owner, 0, returnType);
            }
            if ("shiftZ".equals(accessorName)) {
                return recordAccessor(owner, 2, returnType);
            }
            if ("xzScale".equals(accessorName)) {
                return recordAccessor(owner, 3, returnType);
            }
            if ("noise".equals(accessorName)) {
                return recordAccessor(owner, 5, returnType);
            }
        }

        // For any record, "value" maps to its single double component; a record with zero or
        // several double components gets no match here.
        if ("value".equals(accessorName)) {
            Method singleDoubleComponent = singleRecordComponent(owner, double.class);
            if (singleDoubleComponent != null && isCompatibleReturnType(singleDoubleComponent.getReturnType(), returnType)) {
                return singleDoubleComponent;
            }
        }

        return null;
    }

    /**
     * Null when the record has no component of exactly that type or more than one.
     */
    private static Method singleRecordComponent(Class<?> owner, Class<?> componentType) {
        if (!owner.isRecord()) {
            return null;
        }

        Method match = null;
        for (RecordComponent component : owner.getRecordComponents()) {
            if (component.getType().equals(componentType)) {
                if (match != null) {
                    return null;
                }
                match = component.getAccessor();
            }
        }
        if (match != null) {
            match.setAccessible(true);
        }
        return match;
    }

    private static Method recordAccessor(Class<?> owner, int index, Class<?> expectedType) {
        if (!owner.isRecord()) {
            return null;
        }

        RecordComponent[] components = owner.getRecordComponents();
        if (index < 0 || index >= components.length) {
            return null;
        }

        Method accessor = components[index].getAccessor();
        if (accessor == null || !isCompatibleReturnType(accessor.getReturnType(), expectedType)) {
            return null;
        }

        accessor.setAccessible(true);
        return accessor;
    }

    /**
     * A second compatible method makes the result null, so ambiguity means not found rather than a
     * guess; only methods declared on the class are scanned.
     */
    private static Method uniqueZeroArgMethod(Class<?> owner, Class<?> returnType) {
        Method match = null;
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getParameterCount() != 0 || !isCompatibleReturnType(method.getReturnType(), returnType)) {
                continue;
            }
            if (match != null) {
                return null;
            }
            match = method;
        }
        if (match != null) {
            match.setAccessible(true);
        }
        return match;
    }

    /**
     * E.g. actual double against expected Double both wrap to Double and match, and an enum type
     * against Enum matches through isAssignableFrom.
     */
    private static boolean isCompatibleReturnType(Class<?> actualType, Class<?> expectedType) {
        return wrapPrimitive(actualType).equals(wrapPrimitive(expectedType))
            || expectedType.isAssignableFrom(actualType);
    }

    private static Class<?> wrapPrimitive(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        return type;
    }

    /**
     * Any reflective failure, including an exception thrown by the accessor itself, becomes an
     * IllegalStateException naming the accessor and target class, which aborts the whole query in
     * progress.
     */
    private static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            throw new IllegalStateException("Failed to inspect density-function accessor " + method.getName()
                + " on " + target.getClass().getName(), exception);
        }
    }
}
