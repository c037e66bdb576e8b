package org.ixrilix.engine;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.ixrilix.IxrilixInitializer;
import org.ixrilix.common.annotation.Priority;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.data.database.jdbc.JDBCUtil;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.index.ReIndex;
import org.ixrilix.keyword.search.ContentsGroup;
import org.ixrilix.meta.MetaDataSync;
import org.json.JSONObject;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * <pre>
 * Stand-in for the engine that hosts the keyword module: one engine on this machine, its own master.
 * Its code and server code come from the settings (engine.code, server.code).
 * main does the host's part of the start and no more: the settings, the example data of a new
 * database (engine.data.path), the ReIndexDetail hook, the REST server on rest.api.port over the
 * org.ixrilix controllers, the IxrilixInitializers and the @Synchronization synchronizers.
 * </pre>
 */
public class IxrilixEngine {

    private static class Singleton {
        private static final IxrilixEngine instance = new IxrilixEngine();
    }

    public static IxrilixEngine getInstance() {
        return Singleton.instance;
    }

    private final String code = Config.getConfig("engine.code", "engine01");
    private final String serverCode = Config.getConfig("server.code", "server01");

    private IxrilixEngine() {
    }

    public String getCode() {
        return code;
    }

    public String getServerCode() {
        return serverCode;
    }

    /**
     * the REST server over the org.ixrilix controllers
     */
    @SpringBootApplication(scanBasePackages = "org.ixrilix", proxyBeanMethods = false)
    public static class RestServer {
    }

    public static void main(String[] args) throws Exception {
        String dataPath = Config.getConfig("engine.data.path");
        if (dataPath != null && !JDBCUtil.isRowData("SELECT CD_WORD FROM TB_ARA_WORD_DIC")) {
            for (String sql : new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8).split(";")) {
                if (!sql.isBlank()) {
                    JDBCUtil.execute(sql);
                }
            }
        }

        // The application's re-index hook. ReIndexer rebuilds each record from its text alone, so
        // the hook gives it back the tags, the data map and (where the rebuilt record has none) the
        // classify codes of the record its group still holds under the same id.
        ReIndex.getInstance().setReIndexDetail((jsonObject, document, indexData) -> {
            ContentsGroup group = ServiceKeywordAnalysis.getInstance().getKeywordAnalysis().getGroup(indexData.getIndexKeys());
            IndexData before = group == null ? null : group.getIndexData(indexData.getId());
            if (before == null) {
                return;
            }
            indexData.setTagSet(before.getTagSet());
            if (indexData.getClassifies().length == 0) {
                indexData.setClassifies(before.getClassifies());
            }
            JSONObject dataMap = new JSONObject(before.toJsonString()).optJSONObject(IndexData.Keys.DATA_MAP.key());
            if (dataMap != null) {
                for (String key : dataMap.keySet()) {
                    indexData.addData(key, dataMap.get(key));
                }
            }
        });

        SpringApplication application = new SpringApplication(RestServer.class);
        application.setDefaultProperties(Map.of("server.port", Config.getConfig("rest.api.port", "8080")));
        application.run(args);

        List<Object> initializers = newInstances(IxrilixInitializer.class);
        initializers.sort(Comparator.comparingInt(o -> o.getClass().isAnnotationPresent(Priority.class) ? o.getClass().getAnnotation(Priority.class).seq() : Integer.MAX_VALUE));
        for (Object initializer : initializers) {
            ((IxrilixInitializer) initializer).init();
        }

        MetaDataSync.sync();
    }

    /**
     * @param type an interface or an annotation
     * @return a new instance of each org.ixrilix class that implements or carries it
     */
    public static List<Object> newInstances(Class<?> type) {
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        if (type.isAnnotation()) {
            provider.addIncludeFilter(new AnnotationTypeFilter(type.asSubclass(java.lang.annotation.Annotation.class)));
        } else {
            provider.addIncludeFilter(new AssignableTypeFilter(type));
        }

        List<Object> list = new ArrayList<>();
        try {
            for (BeanDefinition definition : provider.findCandidateComponents("org.ixrilix")) {
                list.add(Class.forName(definition.getBeanClassName()).getDeclaredConstructor().newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}
