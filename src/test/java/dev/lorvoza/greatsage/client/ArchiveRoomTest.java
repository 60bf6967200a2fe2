/*
 * Records three assessed creatures, checks that they are written as JSON in the world folder, then
 * unloads the archive so the Archive room must read the file back. It then checks the default
 * order, the search, the sort by name and the detail view.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.network.AssessResultPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class ArchiveRoomTest extends MenuTest {
    @Test
    void assessedCreaturesAreSavedListedSearchedSortedAndShown() throws Exception {
        play("/greatsage grant tensura:great_sage");
        // The arguments are the entity id, the display name, the race, the EP, the max health, and
        // skills written as "tier|name", as the detail view at the end shows.
        SageArchive.record(new AssessResultPayload("minecraft:pig", "Pig", "", 10, 10, List.of()));
        SageArchive.record(new AssessResultPayload("minecraft:zombie", "Zombie", "Undead", 200, 20,
                List.of("extra|Haki", "common|Poison")));
        SageArchive.record(new AssessResultPayload("tensura:hobgoblin", "Gobta", "Hobgoblin", 500, 30, List.of()));
        String saved = Files.readString(host.server.getWorldPath(LevelResource.ROOT).resolve("greatsage-observations.json"));
        assertTrue(saved.contains("\"name\": \"Gobta\"") && saved.contains("\"race\": \"Undead\""), saved);

        SageArchive.unload(); // the room reads the file back
        openMenu();
        enter(ARCHIVE);
        ArchiveView archive = room("archive");
        // The default listing orders rows by EP, highest first: 500, 200, 10.
        assertTrue(frame().startsWith("Gobta | 500 | Zombie | 200 | Pig | 10"), frame());
        clickIcon("magnifierBox");
        play("type hob");
        // "hob" matches only Gobta, through its race Hobgoblin, and "1 / 3" shows one match out of
        // three entries.
        assertTrue(frame().startsWith("Gobta | 500 | 1 / 3"), frame());
        clickIcon("magnifierBox");
        clickIcon("filterIconBox");
        clickChip(archive.filters(), "Name");
        clickIcon("filterIconBox");
        // After the Name chip is picked, all three rows show again, in the order Zombie, Pig,
        // Gobta.
        assertTrue(frame().startsWith("Zombie | 200 | Pig | 10 | Gobta | 500"), frame());

        // Row 0 of the name-sorted list is Zombie, and its details are drawn after five ticks.
        clickRow(archive, 0, 0);
        play("tick 5");
        assertTrue(frame().contains("Zombie | Race | Undead | Average EP | 200 | Sightings | 1 | Max health | 20 | EXTRA | Haki | COMMON | Poison"), frame());
    }
}
