package sequence;

/**
 * Base of SequenceConvertersKt; it holds no members of its own.
 */
class SequenceConvertersBase {
}
