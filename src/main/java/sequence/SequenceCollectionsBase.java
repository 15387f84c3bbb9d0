package sequence;

/**
 * Base of SequenceCollectionsKt; it holds no members of its own.
 */
class SequenceCollectionsBase {
}
