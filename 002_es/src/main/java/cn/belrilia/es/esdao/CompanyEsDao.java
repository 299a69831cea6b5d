/*
 * Spring Data repository for CompanyDoc documents keyed by Long ids, with no custom queries.
 */
package cn.belrilia.es.esdao;

import cn.belrilia.es.entity.CompanyDoc;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface CompanyEsDao extends ElasticsearchRepository<CompanyDoc, Long> {

}
