// Stand-in for NeoForge's RegisterKeyMappingsEvent: registered mappings join Options.keyMappings (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;
    private final List<KeyMapping> registered = new ArrayList<>();

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping mapping) {
        KeyMapping[] all = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        all[all.length - 1] = mapping;
        options.keyMappings = all;
        registered.add(mapping);
    }

    /** Host-facing: the mappings registered through this event, in order. */
    public List<KeyMapping> registered() { return List.copyOf(registered); }
}
