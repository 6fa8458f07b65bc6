package unnamed;

import com.talvitec.plugin.Registry;

/** The registry handed to plugin constructors. */
public final class PluginRegistry implements Registry {

    public PluginRegistry() {
    }
}
