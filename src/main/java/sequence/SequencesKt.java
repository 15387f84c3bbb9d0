/*
 * Public entry points that forward asSequence and toList to the classes holding their code, so
 * callers need only this class.
 */
package sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;

public final class SequencesKt extends SequenceCollectionsKt {
   public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
      return SequenceConvertersKt.asSequence(iterator);
   }

   public static <T> List<T> toList(Sequence<? extends T> sequence) {
      return SequenceCollectionsKt.toList(sequence);
   }
}
