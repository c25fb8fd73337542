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

    private static List<String> logs() throws Exception {
        return Files.list(dataPath.resolve("log")).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
    }

    private static boolean settled(int archives) {
        try {
            List<String> logs = logs();
            return logs.size() == archives + 1 && logs.stream().filter(n -> n.endsWith(".zip")).count() == archives;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void runRotatesZipsAndKeepsMaxLogsEvenWhenRotationFails() throws Exception {
        ServiceFixture.startMongod();
        setConfiguration("mongoLogService", new Document("interval", 2).append("maxLogs", 2));
        MongoLogServiceApp.startService(null);
        Thread.sleep(7000);
        await("two archives and mongod.log", 3000, () -> settled(2));
        List<String> logs = logs();
        assertEquals("mongod.log", logs.get(0));
        for (String name : logs.subList(1, 3)) {
            assertTrue(name.matches("mongod\\.log\\.\\d{4}-\\d\\d-\\d\\dT\\d\\d-\\d\\d-\\d\\d\\.zip"), name);
            try (ZipFile zip = new ZipFile(dataPath.resolve("log").resolve(name).toFile())) {
                List<? extends ZipEntry> entries = zip.stream().collect(Collectors.toList());
                assertEquals(List.of(name.replace(".log", "").replace(".zip", ".log")),
                        entries.stream().map(ZipEntry::getName).collect(Collectors.toList()));
                String content = new String(zip.getInputStream(entries.get(0)).readAllBytes());
                assertTrue(content.trim().endsWith("admin command: logRotate"), content);
            }
        }

        mongod.shutdownNow();
        Path rotated = Files.writeString(dataPath.resolve("log").resolve("mongod.log.2026-01-01T00-00-00"), "rotated");
        await("the rotated file zipped without mongod", 15000, () -> !Files.exists(rotated) && settled(2));
        try (ZipFile zip = new ZipFile(rotated + ".zip")) {
            assertEquals("rotated", new String(zip.getInputStream(zip.getEntry("mongod.2026-01-01T00-00-00.log")).readAllBytes()));
        }
        MongoLogServiceApp.stopService(null);
    }

}
