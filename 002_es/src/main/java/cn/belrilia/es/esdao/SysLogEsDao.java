package cn.belrilia.es.esdao;

import cn.belrilia.es.entity.SysLogsDoc;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

/**
 * 操作日志表
 */
public interface SysLogEsDao extends ElasticsearchRepository<SysLogsDoc, Long> {
}
