package cn.belrilia.es;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;

/**
 * The service as the application joins it, against the servers that stubs/up starts; Dubbo on a
 * free port, so that a running service does not clash, and no wait at the end for the queue's
 * consumer thread.
 */
@SpringBootTest(classes = BelriliaElasticsearchApplication.class,
        properties = {"dubbo.protocol.port=-1", "spring.lifecycle.timeout-per-shutdown-phase=1s"})
public abstract class EsServiceTestBase {

    @Autowired
    protected ElasticsearchTemplate elasticsearchTemplate;

    protected void refresh(Class<?> docClass) {
        elasticsearchTemplate.indexOps(docClass).refresh();
    }
}
