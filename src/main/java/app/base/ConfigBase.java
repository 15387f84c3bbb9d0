package app.base;

import core.CoreBase;
import markers.ConstructorMarker;

public abstract class ConfigBase extends CoreBase {
    private ConfigBase() {
    }

    /**
     * Subclasses can only be built through this constructor by passing a ConstructorMarker.
     */
    public ConfigBase(ConstructorMarker marker) {
        this();
    }
}
