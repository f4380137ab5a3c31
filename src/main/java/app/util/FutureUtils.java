/*
 * Thin static wrappers over quick-settings tiles, CompletableFuture and CompletionStage, plus
 * helpers that turn an iterator or a sequence supplier into an ordered spliterator or stream.
 */
package app.util;

import android.service.quicksettings.Tile;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.BiFunction;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public abstract class FutureUtils {

    /**
     * Only sets the state field; the tile shows the change after Tile.updateTile() is called.
     */
    public static void setTileInactive(Tile target) {
        target.setState(Tile.STATE_INACTIVE);
    }

    public static void setTileActive(Tile target) {
        target.setState(Tile.STATE_ACTIVE);
    }

    public static Spliterator spliterator(Iterator iterator) {
        // The size is unknown and the ORDERED flag is set, so streams built on it keep iteration
        // order.
        return Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED);
    }

    public static CompletableFuture newFuture() {
        return new CompletableFuture();
    }

    public static Stream streamOf(kotlin.streams.jdk8.SequenceSpliteratorSupplier iteratorSource) {
        // The false argument makes the stream sequential rather than parallel.
        return StreamSupport.stream(iteratorSource, Spliterator.ORDERED, false);
    }

    public static void cancelFuture(CompletableFuture target) {
        // The false flag makes no difference for CompletableFuture, which never interrupts a
        // running task.
        target.cancel(false);
    }

    public static void completeFuture(CompletableFuture target, Object result) {
        target.complete(result);
    }

    public static void failFuture(CompletableFuture target, Throwable error) {
        target.completeExceptionally(error);
    }

    public static void handleFuture(CompletableFuture target, BiFunction handler) {
        // handle returns a new stage that is dropped here, so handlers run only for their side
        // effects.
        target.handle(handler);
    }

    public static void handleFutureCoroutine(CompletableFuture target, kotlinx.coroutines.future.FutureOutcomeRelay coroutineHandler) {
        target.handle(coroutineHandler);
    }

    public static void handleStage(CompletionStage target, BiFunction handler) {
        target.handle(handler);
    }

    public static void handleStageCoroutine(CompletionStage target, kotlinx.coroutines.future.FutureOutcomeRelay coroutineHandler) {
        target.handle(coroutineHandler);
    }
}
