/*
 * Runs a periodic job that asks MongoDB to rotate its log, zips each file in the data path's log
 * directory whose name matches the configured pattern, and prunes old archives beyond a configured
 * count. start must run first. It loads MongoLogConfiguration, builds the directory path and both
 * file-name patterns, schedules run() at the configured interval, registers the installed service
 * and its heartbeat, then starts the Mongo monitoring, host monitoring and file-management
 * services. run() reads the fields start set. stop sets a volatile flag, cancels both tasks, stops
 * the dependent services and reports NOT_RUNNING.
 */
package com.e2e.stingray.service.mongolog.service;

import com.e2e.stingray.common.configuration.ConfigProperty;
import com.e2e.stingray.core.data.model.configuration.ServiceMonitoringConfiguration;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.data.model.service.CoreServiceData;
import com.e2e.stingray.core.data.model.service.InstalledService;
import com.e2e.stingray.core.data.model.service.ServiceStatus;
import com.e2e.stingray.core.data.model.service.ServiceStatusMessage;
import com.e2e.stingray.core.data.mongo.DefaultMongoClient;
import com.e2e.stingray.core.service.Stingray;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.core.service.filemanagement.FileManagementService;
import com.e2e.stingray.core.service.service.ManagedService;
import com.e2e.stingray.core.service.service.ServiceService;
import com.e2e.stingray.core.service.task.Task;
import com.e2e.stingray.core.service.task.TaskService;
import com.e2e.stingray.service.hostmonitoring.service.HostMonitoringService;
import com.e2e.stingray.service.mongolog.configuration.MongoLogConfiguration;
import com.e2e.stingray.service.mongomonitoring.service.MongoMonitoringService;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;

import org.apache.camel.EndpointInject;
import org.apache.camel.ProducerTemplate;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE")
public class MongoLogServiceImpl implements MongoLogService, Runnable {

    private static final Logger logger = LoggerFactory.getLogger(MongoLogServiceImpl.class);

    /**
     * Serves both as the BufferedInputStream size and as the chunk size of each read and write in
     * zipLog.
     */
    private static final int BUFFER = 2048;

    @Inject
    private Stingray stingray;

    @Inject
    private ConfigurationService configurationService;

    @Inject
    private ServiceService serviceService;

    @Inject
    @DefaultMongoClient
    private MongoClient mongoClient;

    @Inject
    @ConfigProperty("mongo.db.datapath")
    private String dataPath;

    @Inject
    private TaskService taskService;

    @Inject
    private MongoMonitoringService mongoMonitoringService;

    @Inject
    private HostMonitoringService hostMonitoringService;

    @Inject
    private FileManagementService fileManagementService;

    /**
     * Heartbeats and the final NOT_RUNNING message are sent to the Camel direct:serviceStatus
     * endpoint through this template, separately from the serviceService record update.
     */
    @EndpointInject(uri = "direct:serviceStatus")
    private ProducerTemplate producer;

    private MongoLogConfiguration configuration;

    /**
     * Built as dataPath plus the separator plus "log"; for example, /data/db becomes /data/db/log.
     */
    private String logDir;

    private Pattern logPattern;

    private Pattern zipPattern;

    /**
     * Set by initMonitoring; it stays null if start fails before that point, which stop checks
     * before reporting NOT_RUNNING.
     */
    private String serviceId;

    private String host;

    /**
     * Volatile so the write in stop is visible to whatever thread runs the scheduled heartbeat.
     */
    private volatile boolean stopped = false;

    private Task task;

    private Task monitoringTask;

    @Override
    public void start() {
        try {
            stingray.start();
            configuration = configurationService.retrieveConfiguration(MongoLogConfiguration.class);
            logDir = dataPath + File.separator + "log";
            logPattern = Pattern.compile(configuration.getLogName());
            zipPattern = Pattern.compile(configuration.getLogName() + ".zip");
            // interval is both the initial delay and the period, in seconds; for example, 3600
            // first rolls an hour after start, then hourly.
            task = taskService.scheduleAtFixedRate(this, configuration.getInterval(), configuration.getInterval(),
                    ScheduleTimeUnit.SECONDS);
            // Must come before hostMonitoringService.start, because it sets host from the
            // installed service's HOSTNAME data.
            initMonitoring();
            mongoMonitoringService.start();
            hostMonitoringService.start(host);
            fileManagementService.start(NAME);
        } catch (Exception e) {
            // Any failure is logged and rethrown unchecked, so the caller sees start fail.
            logger.error("Could not start Mongo Log Service: ", e);
            throw new RuntimeException(e);
        }
    }

    private void initMonitoring() {
        InstalledService service = serviceService.getInstalledService();
        // Throws rather than continuing, because every status update and message needs serviceId.
        if (service == null) {
            throw new RuntimeException("Could not find installed Mongo Log Service");
        }
        serviceId = service.getId();
        host = service.getDataAsString(CoreServiceData.HOSTNAME);
        updateServiceStatus(ServiceStatus.RUNNING);
        ServiceMonitoringConfiguration configuration = configurationService.retrieveConfiguration(ServiceMonitoringConfiguration.class);
        int interval = configuration.getInterval();
        // The heartbeat uses ServiceMonitoringConfiguration's interval, independent of the roll
        // interval.
        monitoringTask = taskService.scheduleAtFixedRate(this::sendServiceStatus, interval, interval, ScheduleTimeUnit.SECONDS);
    }

    private void updateServiceStatus(ServiceStatus status) {
        // The record carries only the id and the new status.
        InstalledService service = new InstalledService(serviceId);
        service.setStatus(status);
        serviceService.updateInstalledService(service);
    }

    private void sendServiceStatus() {
        // The scheduled task keeps firing until stop cancels it; this check skips sending RUNNING
        // once the flag is set.
        if (!stopped) {
            sendServiceStatus(ServiceStatus.RUNNING);
        }
    }

    @Override
    public void run() {
        logger.info("start: roll mongo log");
        // Rotating first turns the live log into a closed file that zipLogs can archive, and
        // zipping before removeLogs lets the new archives count toward maxLogs.
        rollLog();
        zipLogs();
        removeLogs();
        logger.info("end: roll mongo log");
    }

    private void rollLog() {
        logger.debug("rotate mongo log");
        try {
            MongoDatabase database = mongoClient.getDatabase("admin");
            // logRotate is an admin-database command. A failure is logged only at debug level, so
            // zipping still runs on whatever matching files already exist.
            database.runCommand(new Document("logRotate", "server"));
        } catch (Exception e) {
            logger.debug("could not rotate mongo log: {}", e.getMessage());
        }
    }

    private void zipLogs() {
        try {
            List<Path> logs = getLogs();
            if (logs.isEmpty()) {
                logger.debug("could not find any mongo logs to zip using pattern {}", logPattern);
                return;
            }
            // zipLog catches its own errors, so one unreadable file does not stop the others from
            // being zipped.
            logs.forEach(this::zipLog);
        } catch (Exception e) {
            logger.warn("error trying to zip mongo logs", e);
        }
    }

    private void zipLog(Path log) {
        logger.info("zip mongo log: {}", log.getFileName().toString());
        File logFile = log.toFile();
        // The archive name is the full log path plus ".zip", for example mongod.log.1 becoming
        // mongod.log.1.zip, which is the form zipPattern is built from.
        try (FileOutputStream fos = new FileOutputStream(log + ".zip");
                ZipOutputStream zipOut = new ZipOutputStream(fos);
                FileInputStream fis = new FileInputStream(logFile);
                BufferedInputStream bis = new BufferedInputStream(fis, BUFFER)) {
            // replace removes every ".log" in the name before one is appended; for example,
            // "mongod.log.1" becomes "mongod.1.log" inside the archive.
            String filename = logFile.getName().replace(".log", "") + ".log";
            ZipEntry zipEntry = new ZipEntry(filename);
            zipOut.putNextEntry(zipEntry);
            byte[] data = new byte[BUFFER];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = bis.read(data, 0, BUFFER)) >= 0) {
                zipOut.write(data, 0, length);
            }
            // Closing here completes the archive before the source is deleted; try-with-resources
            // closes the streams again afterwards.
            zipOut.close();
            bis.close();
            // The source is deleted only after the archive is closed. If any step throws, the
            // source stays and the streams are closed.
            Files.delete(log);
        } catch (Exception e) {
            logger.warn("could not zip mongo log: {}", log, e);
        }
    }

    private void removeLogs() {
        // For example, with maxLogs 3 and five archives sorted newest first, skip passes over
        // three and the two oldest are deleted.
        logger.debug("cleanup mongo logs");
        // keep the newest maxLogs archives, delete the rest
        getZipLogs().stream().skip(configuration.getMaxLogs()).forEach(this::removeLog);
    }

    private void removeLog(Path path) {
        try {
            Files.delete(path);
        } catch (IOException e) {
            logger.warn("could not delete log file {}", path, e);
        }
    }

    private List<Path> getLogs() {
        // Files.list is not recursive, and try-with-resources releases the directory handle.
        try (Stream<Path> paths = Files.list(Paths.get(logDir))) {
            // Sorted newest first by modification time; here the order only decides which file is
            // zipped first.
            return paths.filter(p -> isLog(p, logPattern))
                    .sorted(Comparator.comparing(f -> f.toFile().lastModified(), Collections.reverseOrder()))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            logger.warn("could not get directory for mongo logs", e);
            // A missing or unreadable directory yields an empty list, so zipLogs returns early.
            return Collections.emptyList();
        }
    }

    private List<Path> getZipLogs() {
        try (Stream<Path> paths = Files.list(Paths.get(logDir))) {
            // Sorting newest first is what lets removeLogs skip the newest archives and delete the
            // older ones.
            return paths.filter(p -> isLog(p, zipPattern))
                    .sorted(Comparator.comparing(f -> f.toFile().lastModified(), Collections.reverseOrder()))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            logger.warn("could not get directory for mongo logs", e);
            // An empty list here means removeLogs deletes nothing.
            return Collections.emptyList();
        }
    }

    private boolean isLog(Path path, Pattern pattern) {
        // Directories and other non-regular entries are skipped even when their names match.
        if (!Files.isRegularFile(path)) {
            return false;
        }
        // matches() requires the whole file name to fit the pattern, not just a substring.
        return pattern.matcher(path.getFileName().toString()).matches();
    }

    private void sendServiceStatus(ServiceStatus status) {
        producer.sendBody(new ServiceStatusMessage(serviceId, status));
    }

    @Override
    public void stop() {
        // Set before the tasks are cancelled, so a heartbeat that fires during shutdown skips
        // RUNNING.
        stopped = true;
        taskService.cancelTask(task);
        taskService.cancelTask(monitoringTask);
        ManagedService.stop(mongoMonitoringService);
        ManagedService.stop(hostMonitoringService);
        ManagedService.stop(fileManagementService);
        // NOT_RUNNING is reported both in the installed-service record and on the status endpoint,
        // each through its own stopProcess call.
        if (serviceId != null) {
            ManagedService.stopProcess(() -> updateServiceStatus(ServiceStatus.NOT_RUNNING));
            ManagedService.stopProcess(() -> sendServiceStatus(ServiceStatus.NOT_RUNNING));
        }
    }

}
