/*
 * Stores page error logs and request logs through their services and through the Redis queue, then
 * reads them back from Elasticsearch. Each test tags its logs with its own cid, so reads filter by
 * cid instead of clearing indexes. stored refreshes the index before it searches.
 */
package cn.belrilia.es;

import static org.assertj.core.api.Assertions.assertThat;

import cn.belrilia.common.util.loges.LogProperties;
import cn.belrilia.common.util.loges.SysPageErrorLog;
import cn.belrilia.common.util.loges.SysRequestLog;
import cn.belrilia.es.entity.SysPageErrorLogDoc;
import cn.belrilia.es.entity.SysRequestLogDoc;
import cn.belrilia.es.esservice.ISysPageErrorLogEsService;
import cn.belrilia.es.esservice.ISysRequestLogEsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.query.Criteria;
import org.springframework.data.elasticsearch.core.query.CriteriaQuery;

class RequestAndPageErrorLogTest extends EsServiceTestBase {

    @Autowired
    ISysRequestLogEsService sysRequestLogEsService;
    @Autowired
    ISysPageErrorLogEsService sysPageErrorLogEsService;
    @Autowired
    RedissonClient redissonClient;

    /**
     * JUnit makes a new instance for each test, so each test gets its own nanoTime cid.
     */
    private final long cid = System.nanoTime();

    /**
     * Returns this cid's documents, or an empty list if the index does not exist yet.
     */
    private <T> List<T> stored(Class<T> docClass, long cid) {
        // bulk writes create sys_request_log_doc with its first documents
        if (!elasticsearchTemplate.indexOps(docClass).exists()) {
            return List.of();
        }
        // Refreshes first so documents written moments ago are searchable.
        refresh(docClass);
        CriteriaQuery query = new CriteriaQuery(new Criteria("cid").is(cid));
        // A page of 1000 holds the full batch of 100, beyond the default page of 10.
        query.setPageable(PageRequest.of(0, 1000));
        return elasticsearchTemplate.search(query, docClass).stream().map(SearchHit::getContent).toList();
    }

    private SysRequestLog requestLog(String uri) {
        SysRequestLog log = new SysRequestLog();
        log.setCid(cid);
        log.setRequestUri(uri);
        log.setConsumesTime(12L);
        return log;
    }

    @Test
    void pageErrorLogIsStored() {
        SysPageErrorLog log = new SysPageErrorLog();
        log.setCid(cid);
        log.setRequestUrl("/page/x");
        log.setErrorType("js");
        log.setErrorContent("TypeError");
        sysPageErrorLogEsService.add(log);
        // The test sets requestUrl and expects it on the document's requestUri.
        assertThat(stored(SysPageErrorLogDoc.class, cid)).singleElement()
                .satisfies(doc -> assertThat(doc.getRequestUri()).isEqualTo("/page/x"))
                .satisfies(doc -> assertThat(doc.getErrorContent()).isEqualTo("TypeError"));
    }

    @Test
    void requestLogBatchDropsNullEntries() {
        // Uses Arrays.asList because List.of rejects null elements; only the two non-null logs
        // should be stored.
        sysRequestLogEsService.batchAdd(Arrays.asList(requestLog("/api/a"), null, requestLog("/api/b")));
        assertThat(stored(SysRequestLogDoc.class, cid)).extracting(SysRequestLogDoc::getRequestUri)
                .containsExactlyInAnyOrder("/api/a", "/api/b");
    }

    @Test
    void queueWritesAFullBatch() throws InterruptedException {
        List<SysRequestLog> logs = new ArrayList<>();
        for (int i = 0; i < LogProperties.BATCH_SIZE; i++) {
            logs.add(requestLog("/api/queue/" + i));
        }
        // Pushes exactly one batch of BATCH_SIZE logs onto the queue the consumer reads, the count
        // at which it writes to Elasticsearch.
        redissonClient.<SysRequestLog>getBlockingQueue("redisESLogQueue：" + LogProperties.QUEUE_NAME).addAll(logs);
        // Polls up to 100 times, 100 ms apart, for about 10 seconds, and stops once all logs are
        // stored.
        for (int i = 0; i < 100 && stored(SysRequestLogDoc.class, cid).size() < logs.size(); i++) {
            Thread.sleep(100);
        }
        // Exactly 100 documents means one full batch, with none lost or doubled.
        assertThat(stored(SysRequestLogDoc.class, cid)).hasSize(LogProperties.BATCH_SIZE);
    }
}
