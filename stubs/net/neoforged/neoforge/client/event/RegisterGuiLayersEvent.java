// Stand-in for NeoForge's RegisterGuiLayersEvent: HUD layers in order, starting with the vanilla ones (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<ResourceLocation> order = new ArrayList<>();
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    /** Starts with the vanilla layers, which draw nothing here. */
    public RegisterGuiLayersEvent() {
        for (ResourceLocation id : VanillaGuiLayers.ALL) {
            order.add(id);
            layers.put(id, (graphics, delta) -> {});
        }
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(order.size(), id, layer);
    }

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(0, id, layer);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(other) + 1, id, layer);
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(other), id, layer);
    }

    private int indexOf(ResourceLocation id) {
        int i = order.indexOf(id);
        if (i < 0) throw new IllegalArgumentException("Attempted to order against an unregistered layer " + id);
        return i;
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.containsKey(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        order.add(index, id);
        layers.put(id, layer);
    }

    /** Host-facing: the layer ids, bottom to top. */
    public List<ResourceLocation> layerIds() { return List.copyOf(order); }

    /** Host-facing: the registered layer with that id (null if none). */
    public LayeredDraw.Layer layer(ResourceLocation id) { return layers.get(id); }

    /** Host-facing: all layers bottom to top, for Gui.setLayers. */
    public LayeredDraw build() {
        LayeredDraw draw = new LayeredDraw();
        for (ResourceLocation id : order) draw.add(layers.get(id));
        return draw;
    }
}
