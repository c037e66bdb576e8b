package org.ixrilix.ara.bulk.job;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixrilix.ara.bulk.job.executer.extract.ExtractData;
import org.ixrilix.ara.bulk.job.executer.extract.ExtractWork;
import org.ixrilix.ara.bulk.job.executer.extract.ExtractWorker;
import org.ixrilix.ara.datamining.textmining.TextMining;
import org.ixrilix.ara.datamining.textmining.api.document.JsonDocument;
import org.ixrilix.ara.datamining.textmining.document.Document;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.data.database.jdbc.JDBCUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Stand-in for the engine's bulk job system. A registered EXTRACT job runs on its own thread: for
 * each storage it reads the documents (JSON lines of bulk.storage.path/(storage id).json), mines
 * them when textmining.flag is Y, hands each to a new instance of its implements.class.name,
 * then tells the end listeners.
 * </pre>
 */
public class BulkJobManager {

    private static final Logger logger = LoggerFactory.getLogger(BulkJobManager.class);

    private static class Singleton {
        private static final BulkJobManager instance = new BulkJobManager();
    }

    public static BulkJobManager getInstance() {
        return Singleton.instance;
    }

    private final Map<String, String[]> jobStorageMap = new ConcurrentHashMap<>();
    private final List<BulkJobIdEndListener> endObserverList = new CopyOnWriteArrayList<>();

    private BulkJobManager() {
    }

    public void addEndObserver(BulkJobIdEndListener listener) {
        endObserverList.add(listener);
    }

    public void removeEndObserver(BulkJobIdEndListener listener) {
        endObserverList.remove(listener);
    }

    /**
     * @return the job's storage ids, null for an unknown job
     */
    public String[] getStorageIds(String jobId) {
        return jobStorageMap.get(jobId);
    }

    public void register(String jobId, String[] storageIds) {
        jobStorageMap.put(jobId, storageIds);
    }

    /**
     * runs a registered job on its own thread
     */
    public void addJob(String jobId) {
        new Thread(() -> run(jobId)).start();
    }

    private void run(String jobId) {
        BulkJobExecuter executer = new BulkJobExecuter(jobId);
        try {
            Map<String, String> configMap = new HashMap<>();
            for (Object[] row : JDBCUtil.getRowList("SELECT CD_CONFIG, VAL_CONFIG FROM TB_ARA_BULK_JOB_CONFIG WHERE ID_BULK_JOB = ?", jobId)) {
                configMap.put((String) row[0], (String) row[1]);
            }
            new File(executer.getJobPath()).mkdirs();

            ExtractWork work = new ExtractWork(configMap);
            ExtractData extractData = (ExtractData) Class.forName(work.getConfig("implements.class.name")).getDeclaredConstructor().newInstance();
            extractData.setWorker(new ExtractWorker(work, executer.getJobPath()));
            extractData.init();

            boolean isMining = "Y".equals(work.getConfig("textmining.flag"));
            for (String storageId : jobStorageMap.get(jobId)) {
                File storageFile = new File(Config.getConfig("bulk.storage.path"), storageId + ".json");
                for (String line : Files.readAllLines(storageFile.toPath(), StandardCharsets.UTF_8)) {
                    if (line.isBlank()) {
                        continue;
                    }
                    Document document = JsonDocument.makeDocument(line);
                    if (isMining) {
                        TextMining.mining(document);
                    }
                    extractData.extract(document);
                }
            }
        } catch (Exception e) {
            logger.error("bulk job fail: " + jobId, e);
        }

        BulkJobEnd bulkJobEnd = new BulkJobEnd(jobId, executer);
        for (BulkJobIdEndListener listener : endObserverList) {
            listener.endJob(bulkJobEnd);
        }
    }
}
