// Stand-in for Sponge Mixin's @At: an injection point, one of "HEAD", "RETURN" or "TAIL" (the only ones MixinAgent knows).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({})
@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();
}
