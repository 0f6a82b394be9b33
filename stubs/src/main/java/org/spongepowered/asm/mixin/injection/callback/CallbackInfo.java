// Stand-in for Sponge Mixin's CallbackInfo: passed to @Inject handlers of void methods; cancel() makes a cancellable target return at once.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    /** Called by the code that MixinAgent injects: the target method's name and the @Inject's cancellable flag. */
    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public void cancel() {
        if (!this.cancellable) {
            // Mixin throws its own CancellationException here, not IllegalStateException.
            throw new IllegalStateException("The call to " + this.name + " is not cancellable (@Inject without cancellable = true)");
        }
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
