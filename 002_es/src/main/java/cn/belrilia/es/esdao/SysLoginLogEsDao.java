package cn.belrilia.es.esdao;

import cn.belrilia.es.entity.SysLoginLogsDoc;

import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

/**
 * Elasticsearch repository for SysLoginLogsDoc documents, keyed by Long id.
 */
public interface SysLoginLogEsDao extends ElasticsearchRepository<SysLoginLogsDoc, Long> {

    /**
     * Size 0 returns no hits, only buckets: one per cid with its latest createDate. Only the top
     * 10000 cids are kept. The search is sent by SysLoginLogEsDaoImpl.
     */
    SearchHits collectLoginStat();

}
