/*
 * Wraps a Kotlin sequence so it can be iterated only once: the first iterator() call atomically
 * swaps the stored sequence for null and delegates to it, and every later call throws
 * IllegalStateException.
 */
package sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

// Wraps a sequence so that its iterator can be obtained only once.
public final class OnceSequence<T> implements Sequence<T> {
   private final AtomicReference<Sequence<T>> sequenceRef;

   public OnceSequence(Sequence<? extends T> sequence) {
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      this.sequenceRef = new AtomicReference<>((Sequence<T>) sequence);
   }

   @Override
   public Iterator<T> iterator() {
      // getAndSet makes the hand-off atomic, so of two racing callers only one gets the iterator.
      Sequence<T> sequence = this.sequenceRef.getAndSet(null);
      if (sequence == null) {
         throw new IllegalStateException("This sequence can be consumed only once.");
      } else {
         return sequence.iterator();
      }
   }
}
