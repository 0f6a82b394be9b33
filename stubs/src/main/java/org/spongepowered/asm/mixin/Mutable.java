// Stand-in for Sponge Mixin's @Mutable: MixinAgent removes ACC_FINAL from the target field of a @Shadow @Mutable field.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface Mutable {
}
