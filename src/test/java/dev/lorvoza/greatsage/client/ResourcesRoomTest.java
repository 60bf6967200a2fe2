/*
 * Checks the resources room. Two analyses are queued, the board shows their shares, and its plus
 * and minus arrows change the shares on the server, which are read back from the player's
 * persisted data.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ResourcesRoomTest extends MenuTest {
    /** The shares the server keeps in the player's slots. */
    static List<Integer> serverShares() {
        // Walks PlayerPersisted, then greatsage_analysis, then the slots list, and reads each slot
        // compound's int share.
        ListTag slots = host.player.getPersistentData().getCompound("PlayerPersisted")
                .getCompound("greatsage_analysis").getList("slots", Tag.TAG_COMPOUND);
        return slots.stream().map(slot -> ((CompoundTag) slot).getInt("share")).toList();
    }

    @Test
    void minusAndPlusChangeASlotShareOnTheServerAndTheBoardShowsIt() {
        // progression off: every node counts as held, so 4 slots and a budget of 150
        play("/gamerule sageProgression false", "/greatsage grant tensura:great_sage",
                "/greatsage grant tensura:poison", "/greatsage grant tensura:corrosion");
        // Two requests fill the first two slots, each with 75 of the 150 budget.
        AnalysisClient.request(ResourceLocation.parse("tensura:poison"));
        AnalysisClient.request(ResourceLocation.parse("tensura:corrosion"));
        openMenu();
        enter(RESOURCES);
        assertEquals(List.of(75, 75), serverShares());
        AnalysisClient.Slot slot = AnalysisClient.slots().get(0); // the server's pace: 0.75 ticks of work a tick
        // Expected seconds are ticksLeft / 0.75 work per tick / 20 ticks per second; e.g. 150
        // ticks left gives 10 s, with a tolerance of a tenth of that.
        assertEquals(slot.ticksLeft() / 0.75F / 20F, AnalysisClient.secondsLeft(slot), slot.ticksLeft() / 0.75F / 200F);
        assertTrue(frame().contains("Poison | Efficiency | 75 %"), frame());

        // Plus on slot 0 moves 15 from slot 1: 75/75 becomes 90/60, and the total stays 150.
        clickBoard(0, "plus");
        play("tick 1");
        assertEquals(List.of(90, 60), serverShares());
        assertEquals(90, AnalysisClient.slots().get(0).share());
        assertTrue(frame().contains("90 %") && frame().contains("60 %"), frame());

        // Minus on slot 1 takes 60 down to 45 and leaves slot 0 at 90, so the shares no longer
        // fill the 150 budget.
        clickBoard(1, "minus");
        play("tick 1");
        assertEquals(List.of(90, 45), serverShares());
        assertTrue(frame().contains("Corrosion | Efficiency | 45 %"), frame());
    }
}
