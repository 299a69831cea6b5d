package cn.belrilia.es.esdao;

import cn.belrilia.es.entity.OrigiCipIdDoc;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

/**
 * 原始文档与加密文档关联-elasticsearch
 */
public interface OrigiCipIdEsDao extends ElasticsearchRepository<OrigiCipIdDoc, String> {
}
