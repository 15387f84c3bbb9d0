package core;

/**
 * Base of ConfigBase; it holds no members of its own.
 */
public abstract class CoreBase {
}
