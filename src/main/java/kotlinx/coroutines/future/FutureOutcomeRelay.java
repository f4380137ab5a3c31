package kotlinx.coroutines.future;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import app.util.FutureUtils;

/**
 * Completion handler of a future that hands its outcome on to another future
 * (FutureUtils.handleFutureCoroutine / handleStageCoroutine): the value completes the target, an
 * error fails it.
 */
public final class FutureOutcomeRelay implements BiFunction<Object, Throwable, Object> {

    public final CompletableFuture target;

    public FutureOutcomeRelay(CompletableFuture target) {
        this.target = target;
    }

    @Override
    public final Object apply(Object value, Throwable error) {
        // A null error means success, even when the value is null. A null value still completes
        // the target.
        if (error == null) {
            FutureUtils.completeFuture(this.target, value);
        } else {
            FutureUtils.failFuture(this.target, error);
        }
        // The handler's own result is null. The outcome reaches callers through the target only.
        return null;
    }
}
