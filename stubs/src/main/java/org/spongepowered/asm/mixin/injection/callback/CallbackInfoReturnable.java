// Stand-in for Sponge Mixin's CallbackInfoReturnable: CallbackInfo of a non-void method, holding the value it returns (boxed).
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    /** At HEAD: no value yet. */
    public CallbackInfoReturnable(String name, boolean cancellable) {
        super(name, cancellable);
    }

    /** At RETURN and TAIL: the value the target is about to return. */
    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    /**
     * Mixin also offers typed getters, such as getReturnValueI.
     */
    public R getReturnValue() {
        return this.returnValue;
    }

    /** Sets the value the target returns, and cancels it (so it returns this value at once). */
    public void setReturnValue(R returnValue) {
        this.cancel();
        this.returnValue = returnValue;
    }
}
