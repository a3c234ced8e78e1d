/*
 * Starts the game in a separate Java process with the test's class path and a temporary config
 * folder, then checks what the mod wrote there. Each test prepares the folder, runs start() to
 * completion and compares the resulting donutsmp.json with the defaults of a new Config serialised
 * by toJsonString. The cases cover a first start that also seeds the profile folder, an unparsable
 * file kept aside as donutsmp-broken.json, and a partial file merged with the defaults.
 */
package net.garmelin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.garmelin.Config;

/** Job 1: the game starts with the mod (the README's start command) over a config folder. */
class StartTest {
    /**
     * JUnit gives each test a new empty folder, so no start sees files left by another.
     */
    @TempDir Path dir;

    /** Runs the start command with this config folder; the player does nothing and quits. */
    private void start() throws Exception {
        // Uses the running test's Java home and class path and points fabric.configDir at the
        // temporary folder; all process output goes to start.log.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dfabric.configDir=" + dir, "net.fabricmc.loader.impl.Launch")
                .redirectErrorStream(true).redirectOutput(dir.resolve("start.log").toFile()).start();
        // Closing the child's input at once gives it end of input, which the following assert's
        // message says makes the game quit.
        p.getOutputStream().close();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the game quits at the end of its input");
        // On a non-zero exit the whole log becomes the failure message.
        assertEquals(0, p.exitValue(), Files.readString(dir.resolve("start.log")));
    }

    private JsonObject file() throws Exception { return JsonParser.parseString(Files.readString(dir.resolve("donutsmp.json"))).getAsJsonObject(); }

    /**
     * Comparisons are made on parsed JSON objects, so key order and whitespace in the file do not
     * matter.
     */
    private static JsonObject defaults() { return JsonParser.parseString(new Config().toJsonString()).getAsJsonObject(); }

    @Test
    void firstStartWritesTheDefaultsAndSeedsTheBuiltInProfiles() throws Exception {
        start();
        assertEquals(defaults(), file());
        Path profiles = dir.resolve("donutsmp/profiles");
        List<String> names = List.of("Big Shop.json", "Default.json", "Legit.json", "Red Theme.json", "Shop Only.json");
        try (Stream<Path> s = Files.list(profiles)) {
            // Only .json names are compared, sorted, so the marker file and the listing order play
            // no part.
            assertEquals(names, s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json")).sorted().toList());
        }
        assertEquals(defaults(), JsonParser.parseString(Files.readString(profiles.resolve("Default.json"))));
        // The Legit profile differs from the defaults at least in having the shop off.
        assertFalse(JsonParser.parseString(Files.readString(profiles.resolve("Legit.json"))).getAsJsonObject().get("shopEnabled").getAsBoolean());

        assertTrue(Files.exists(profiles.resolve(".initialized")));
    }

    @Test
    void anInvalidFileIsKeptAsBrokenAndReplacedByDefaults() throws Exception {
        // The text breaks off mid-object, so it cannot parse.
        String text = "{ \"guiScale\": 2, oops";
        Files.writeString(dir.resolve("donutsmp.json"), text);
        start();
        // The broken copy holds exactly the text that was written before the start.
        assertEquals(text, Files.readString(dir.resolve("donutsmp-broken.json")));
        assertEquals(defaults(), file());
    }

    @Test
    void aFileMissingKeysKeepsItsOwnValuesAndGetsTheDefaultsForTheRest() throws Exception {
        Files.writeString(dir.resolve("donutsmp.json"), "{\"guiScale\": 2, \"chat\": {\"format\": \"X\"}}");
        start();
        JsonObject want = defaults();
        // The expected file is the defaults plus the two values the file set, one of them nested
        // inside chat.
        want.addProperty("guiScale", 2);
        want.getAsJsonObject("chat").addProperty("format", "X");
        assertEquals(want, file());
        // A file that parses is not treated as broken even though keys are missing.
        assertFalse(Files.exists(dir.resolve("donutsmp-broken.json")));
    }
}
