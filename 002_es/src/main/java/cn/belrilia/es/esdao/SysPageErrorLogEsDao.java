/*
 * Spring Data repository for SysPageErrorLogDoc documents keyed by Long, adding no query methods
 * of its own.
 */
package cn.belrilia.es.esdao;

import cn.belrilia.es.entity.SysPageErrorLogDoc;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface SysPageErrorLogEsDao extends ElasticsearchRepository<SysPageErrorLogDoc, Long> {


}
