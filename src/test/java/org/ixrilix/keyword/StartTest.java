package org.ixrilix.keyword;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;
import org.quartz.impl.matchers.GroupMatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * J1: the start loads the index files into groups, sets both daily schedules and serves REST.
 */
class StartTest {

    @Test
    void startLoadsIndexSchedulesAndServesRest() throws Exception {
        // Shared engine start; it runs only once for all test classes.
        KeywordAnalysis keywordAnalysis = TestEngine.start();

        // Groups are keyed by day, then medium.
        assertNotNull(keywordAnalysis.getGroup(new String[]{"20240105", "news"}));
        assertNotNull(keywordAnalysis.getGroup(new String[]{"20240106", "blog"}));
        // the schedules are set by the index load callback, on its own thread
        TestEngine.await(() -> SchedulerRepository.getInstance().lookup("DefaultQuartzScheduler") != null);
        Scheduler scheduler = SchedulerRepository.getInstance().lookup("DefaultQuartzScheduler");
        TestEngine.await(() -> {
            try {
                // Two jobs, one for each daily schedule.
                return scheduler.getJobKeys(GroupMatcher.anyGroup()).size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        // The indexing endpoint answers with the plain text success.
        assertEquals("success", TestEngine.http("GET", "/keyword/index/indexing", null));
    }
}
