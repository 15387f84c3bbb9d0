package app.base;

import core.CoreBase;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ConfigBase extends CoreBase {
    private ConfigBase() {
    }

    /**
     * Subclasses can only be built through this constructor by passing a DefaultConstructorMarker.
     */
    public ConfigBase(DefaultConstructorMarker marker) {
        this();
    }
}
