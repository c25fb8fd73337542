/*
 * Unlike mongod, serverStatus reports fixed zeros for timed-out cursors, cache bytes and lock
 * queues instead of live figures.
 */
package mongod;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BsonTimestamp;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.exception.MongoServerException;

import io.netty.channel.Channel;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.bson.BsonArray;
import org.bson.BsonDocument;

/**
 * Stand-in for mongod, which can't be had here: mongo-java-server's memory backend with an oplog, a
 * log line per command in {@code <datapath>/log/mongod.log}, and logRotate, serverStatus and
 * replSetGetStatus answered from its own state. Arguments: port, datapath, database, then
 * {@code collection=file.json} for each JSON array to import.
 */
public class MongodStub extends MemoryBackend {

    private static final DateTimeFormatter ROTATED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss");

    private static final int MAX_CONNECTIONS = 1000;

    private static final int TICKETS = 128;

    private final Path logFile;

    private PrintWriter log;

    private final Map<String, AtomicLong> opcounters = new ConcurrentHashMap<>();

    private final Set<Channel> clients = ConcurrentHashMap.newKeySet();

    private final AtomicInteger active = new AtomicInteger();

    public MongodStub(Path dataPath) throws IOException {
        logFile = dataPath.resolve("log").resolve("mongod.log");
        Files.createDirectories(logFile.getParent());
        openLog();
        enableOplog();
        resolveDatabase("local").createCollectionOrThrowIfExists("system.replset");
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], Arrays.copyOfRange(args, 3, args.length));
    }

    public static MongoServer start(int port, Path dataPath, String database, String... imports) throws IOException {
        MongoServer server = new MongoServer(new MongodStub(dataPath));
        server.bind("localhost", port);
        try (MongoClient client = MongoClients.create(server.getConnectionString())) {
            for (String spec : imports) {
                String[] parts = spec.split("=", 2);
                List<BsonDocument> docs = BsonArray.parse(Files.readString(Paths.get(parts[1]))).stream()
                        .map(v -> v.asDocument()).collect(Collectors.toList());
                client.getDatabase(database).getCollection(parts[0], BsonDocument.class).insertMany(docs);
            }
        }
        return server;
    }

    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        clients.add(channel);
        writeLog(databaseName + " command: " + command);
        count(command, query);
        if (databaseName.equals("local") && "system.replset".equals(query.get("insert"))) {
            // mongod's replica-set config, which the memory backend refuses as a system collection
            List<?> docs = (List<?>) query.get("documents");
            docs.forEach(doc -> local("system.replset").addDocument((Document) doc));
            return new Document("n", docs.size()).append("ok", 1.0);
        }
        switch (command) {
        case "logRotate":
            return logRotate();
        case "serverStatus":
            return serverStatus();
        case "replSetGetStatus":
            return replSetGetStatus();
        default:
            active.incrementAndGet();
            try {
                return super.handleCommand(channel, databaseName, command, query);
            } finally {
                active.decrementAndGet();
            }
        }
    }

    @Override
    public void handleClose(Channel channel) {
        clients.remove(channel);
        super.handleClose(channel);
    }

    private void count(String command, Document query) {
        String op = Map.of("insert", "insert", "find", "query", "getMore", "getmore", "update", "update",
                "delete", "delete").getOrDefault(command, "command");
        Object documents = query.get("documents");
        long n = op.equals("insert") && documents instanceof List ? ((List<?>) documents).size() : 1;
        opcounters.computeIfAbsent(op, k -> new AtomicLong()).addAndGet(n);
    }

    private synchronized void openLog() throws IOException {
        log = new PrintWriter(Files.newBufferedWriter(logFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND));
    }

    private synchronized void writeLog(String line) {
        log.println(Instant.now() + " I COMMAND " + line);
        log.flush();
    }

    private synchronized Document logRotate() {
        try {
            log.close();
            Files.move(logFile, logFile.resolveSibling("mongod.log." + LocalDateTime.now().format(ROTATED)));
            openLog();
        } catch (IOException e) {
            throw new MongoServerException("could not rotate log: " + e.getMessage());
        }
        return new Document("ok", 1.0);
    }

    private Document serverStatus() {
        Document counts = new Document();
        for (String op : List.of("insert", "query", "update", "delete", "getmore", "command")) {
            counts.append(op, opcounters.computeIfAbsent(op, k -> new AtomicLong()).get());
        }
        Document tickets = new Document("available", TICKETS - active.get());
        return new Document("opcounters", counts)
                .append("connections", new Document("current", clients.size())
                        .append("available", MAX_CONNECTIONS - clients.size()))
                .append("metrics", new Document("cursor", new Document("open",
                        new Document("total", (long) getCursorRegistry().size())).append("timedOut", 0L)))
                .append("mem", new Document("virtual", proc("status", "VmSize", 1) / 1024)
                        .append("resident", proc("status", "VmRSS", 1) / 1024))
                .append("extra_info", new Document("page_faults", proc("stat", "", 9)))
                .append("wiredTiger", new Document("concurrentTransactions",
                        new Document("read", tickets).append("write", tickets))
                        .append("cache", new Document("bytes currently in the cache", 0L)
                                .append("tracked dirty bytes in the cache", 0L)))
                .append("globalLock", new Document("currentQueue", new Document("readers", 0).append("writers", 0)))
                .append("ok", 1.0);
    }

    private static long proc(String file, String key, int field) {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/self", file))) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.substring(line.lastIndexOf(')') + 1).trim().split("\\s+")[field]);
                }
            }
        } catch (IOException e) {
            // no /proc here
        }
        // Where /proc can't be read, mem and page_faults come out as 0, whereas mongod reports
        // real figures.
        return 0;
    }

    // The member of local.system.replset with no stored state is this server.
    private Document replSetGetStatus() {
        Document config = local("system.replset").queryAllAsStream().findFirst().orElse(null);
        if (config == null) {
            throw new MongoServerError(76, "NoReplicationEnabled", "not running with --replSet");
        }
        List<Document> members = new ArrayList<>();
        for (Object value : (List<?>) config.get("members")) {
            Document member = (Document) value;
            Document status = new Document("name", member.get("host"));
            if (member.containsKey("state")) {
                // State and lastDurableWallTime are copied from the stored document rather than
                // observed as mongod does, so a member stored without lastDurableWallTime reports
                // null.
                status.append("state", member.get("state")).append("lastDurableWallTime", member.get("lastDurableWallTime"));
            } else {
                status.append("state", 1).append("lastDurableWallTime", newestOplogTime());
            }
            members.add(status);
        }
        return new Document("set", config.get("_id")).append("members", members).append("ok", 1.0);
    }

    private MongoCollection<?> local(String collection) {
        return resolveDatabase("local").resolveCollection(collection, false);
    }

    private Instant newestOplogTime() {
        return local("oplog.rs").queryAllAsStream()
                .map(entry -> ((BsonTimestamp) entry.get("ts")).getTime())
                .max(Integer::compare)
                .map(Instant::ofEpochSecond)
                .orElse(null);
    }

}
