package kotlin.streams.jdk8;

import java.util.function.Supplier;

import app.util.FutureUtils;
import kotlin.sequences.Sequence;

/**
 * The spliterator source of a Sequence turned into a Stream (FutureUtils.streamOf): each Stream
 * walks a new iterator of the sequence, in order.
 */
public final class SequenceSpliteratorSupplier implements Supplier {

    public final Sequence sequence;

    public SequenceSpliteratorSupplier(Sequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public final Object get() {
        // Each call asks for a new iterator. A sequence that can be iterated only once fails on a
        // second stream.
        return FutureUtils.spliterator(this.sequence.iterator());
    }
}
