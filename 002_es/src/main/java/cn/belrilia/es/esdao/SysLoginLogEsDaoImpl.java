package cn.belrilia.es.esdao;

import cn.belrilia.es.entity.SysLoginLogsDoc;

import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.client.elc.NativeQuery;
import org.springframework.data.elasticsearch.core.SearchHits;

/**
 * SysLoginLogEsDao's collectLoginStat. Its search has a size and aggregations, which an @Query
 * can't send: that takes the query clause alone. Spring Data joins this class to the repository
 * by its name.
 */
public class SysLoginLogEsDaoImpl {

    @Autowired
    private ElasticsearchTemplate elasticSearchTemplate;

    public SearchHits<SysLoginLogsDoc> collectLoginStat() {
        NativeQuery query = NativeQuery.builder()
                .withMaxResults(0)
                .withAggregation("group_by_cid", Aggregation.of(a -> a
                        .terms(t -> t.field("cid").size(10000))
                        .aggregations("latest_login", m -> m.max(x -> x.field("createDate")))))
                .build();
        return elasticSearchTemplate.search(query, SysLoginLogsDoc.class);
    }
}
