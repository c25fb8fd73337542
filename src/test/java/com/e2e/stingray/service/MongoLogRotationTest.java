/*
 * Runs the log service on the stub mongod with interval 2 and maxLogs 2, then expects mongod.log
 * plus two zips, each holding one log that ends in the logRotate line. After the server shuts
 * down, a rotated file placed by hand must still be zipped and the cap of two kept.
 */
package com.e2e.stingray.service;

import static com.e2e.stingray.service.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.e2e.stingray.service.mongolog.service.MongoLogServiceApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class MongoLogRotationTest {

    private static List<String> logs() {
        try {
            return Files.list(dataPath.resolve("log")).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        } catch (Exception e) {
            return List.of();
        }
    }

    /** mongod.log and the two newest archives, and no rotated file left. */
    private static boolean settled() {
        List<String> logs = logs();
        return logs.size() == 3 && logs.stream().filter(n -> n.endsWith(".zip")).count() == 2;
    }

    /**
     * Returns the text of the archive's single entry: the reduce combiner runs only when a second
     * entry exists, and it fails; an empty zip makes get throw. The entry name moves .log to the
     * end, so mongod.log.2026-01-01T00-00-00.zip must hold mongod.2026-01-01T00-00-00.log.
     */
    private static String entry(String zipName) throws Exception {
        try (ZipFile zip = new ZipFile(dataPath.resolve("log").resolve(zipName).toFile())) {
            ZipEntry entry = zip.stream().reduce((a, b) -> fail("more than one entry")).get();
            assertEquals(zipName.replace(".log", "").replace(".zip", ".log"), entry.getName());
            return new String(zip.getInputStream(entry).readAllBytes());
        }
    }

    @Test
    void runRotatesZipsAndKeepsMaxLogsEvenWhenRotationFails() throws Exception {
        startMongod();
        setConfiguration("mongoLogService", new Document("interval", 2).append("maxLogs", 2));
        MongoLogServiceApp.startService(null);
        Thread.sleep(7000);
        await("two archives", 3000, MongoLogRotationTest::settled);
        // mongod.log sorts first because it is a prefix of every archive name.
        assertEquals("mongod.log", logs().get(0));
        for (String name : logs().subList(1, 3)) {
            assertTrue(entry(name).trim().endsWith("admin command: logRotate"), name);
        }

        mongod.shutdownNow();
        Path rotated = Files.writeString(dataPath.resolve("log").resolve("mongod.log.2026-01-01T00-00-00"), "rotated");
        // The hand-made file must vanish and the folder drop back to three names, so the oldest
        // archive was removed.
        await("the rotated file zipped", 15000, () -> !Files.exists(rotated) && settled());
        assertEquals("rotated", entry(rotated.getFileName() + ".zip"));
        MongoLogServiceApp.stopService(null);
    }

}
