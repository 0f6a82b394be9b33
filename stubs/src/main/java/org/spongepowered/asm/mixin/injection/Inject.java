// Stand-in for Sponge Mixin's @Inject: MixinAgent calls the annotated handler at the given points of the target method.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Inject {
    /** Target method names, optionally followed by a descriptor, e.g. {@code "create(Lx/Y;J)Lx/Z;"}; {@code "<init>"} for constructors. */
    String[] method();

    /** Injection points. */
    At[] at();

    /** Whether the handler may cancel (and so return early from) the target method. */
    boolean cancellable() default false;
}
