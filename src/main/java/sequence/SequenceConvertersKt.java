/*
 * Turns an iterator into a sequence and limits sequences to one pass by wrapping them in
 * OnceSequence, unless they already are one.
 */
package sequence;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceConvertersKt extends SequenceConvertersBase {
   public static <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
      Intrinsics.checkNotNullParameter(iterator, "<this>");
      return constrainOnce(new Sequence<T>() {
         @Override
         public Iterator<T> iterator() {
            // The same iterator comes back on every call, so the once-only wrapper keeps a second
            // caller from getting a spent iterator.
            return (Iterator<T>) iterator;
         }
      });
   }

   public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
      Intrinsics.checkNotNullParameter(sequence, "<this>");
      return sequence instanceof OnceSequence ? (Sequence<T>) sequence : new OnceSequence<T>(sequence);
   }
}
