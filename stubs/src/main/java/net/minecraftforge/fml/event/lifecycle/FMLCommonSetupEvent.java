// Stand-in for Forge's FMLCommonSetupEvent: work enqueued here runs when the loader ends setup.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public final class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work;

    public FMLCommonSetupEvent(List<Runnable> work) {
        this.work = work;
    }

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        work.add(runnable);
        // Done at once; Forge's completes after the work runs.
        return CompletableFuture.completedFuture(null);
    }
}
