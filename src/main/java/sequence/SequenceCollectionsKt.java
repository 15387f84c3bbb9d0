/*
 * Copies a sequence's elements into collections: toCollection drains one iterator into a given
 * destination in iteration order, toMutableList runs it into a new ArrayList, and toList passes
 * that list through CollectionsKt.toList.
 */
package sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceCollectionsKt extends SequenceCollectionsBase {
   public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
      Intrinsics.checkNotNullParameter(sequence, "<this>");
      Intrinsics.checkNotNullParameter(destination, "destination");
      // Only one iterator is taken, so a once-only sequence can be copied here, though not a
      // second time afterwards.
      Iterator<? extends T> iterator = sequence.iterator();

      while(iterator.hasNext()) {
         T element = iterator.next();
         destination.add(element);
      }

      return destination;
   }

   public static <T> List<T> toList(Sequence<? extends T> sequence) {
      Intrinsics.checkNotNullParameter(sequence, "<this>");
      return CollectionsKt.toList(toMutableList(sequence));
   }

   public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
      Intrinsics.checkNotNullParameter(sequence, "<this>");
      return toCollection(sequence, new ArrayList<T>());
   }
}
