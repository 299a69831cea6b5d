/*
 * Spring Data repository storing GradeV3ChangeLogDoc documents under Long ids, with inherited
 * methods only.
 */
package cn.belrilia.es.esdao;

import cn.belrilia.es.entity.GradeV3ChangeLogDoc;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface GradeV3ChangeLogEsDao extends ElasticsearchRepository<GradeV3ChangeLogDoc, Long> {
}
