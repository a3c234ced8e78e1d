package net.garmelin.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import net.garmelin.Config;
import net.garmelin.GarmeLin;
import net.garmelin.Play;

/** Job 2: an edit of donutsmp.json on disk reaches the game on a later tick; the mod's own saves do not count as one. */
@ExtendWith(Desk.class)
class LiveReloadTest {
    @Test
    void anEditOnDiskIsAppliedByALaterTickAndTheModsOwnSaveIsNot() throws Exception {
        Desk.modMenu(null);
        Desk.press("Tab list", "ON");           // the hub saves the file
        Thread.sleep(2100);
        Play.tick();
        // Had the save been reloaded, the open hub would now edit a config that is no longer live.
        Desk.press("Scoreboard", "ON");
        assertFalse(GarmeLin.CONFIG.customScoreboard);

        String text = Files.readString(Config.file());
        assertTrue(text.contains("\"customNameTags\": true"));
        Files.writeString(Config.file(), text.replace("\"customNameTags\": true", "\"customNameTags\": false"));
        Files.setLastModifiedTime(Config.file(), FileTime.fromMillis(System.currentTimeMillis() + 10_000));
        Thread.sleep(2100);
        Play.tick();
        assertFalse(GarmeLin.CONFIG.customNameTags);
        assertFalse(GarmeLin.CONFIG.customTabList);
        assertFalse(GarmeLin.CONFIG.customScoreboard);
    }
}
