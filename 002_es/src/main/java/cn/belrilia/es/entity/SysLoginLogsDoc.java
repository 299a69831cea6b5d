/*
 * Maps login logs to their own index with every field of SysLogsDoc; the subclass's @Document
 * index name replaces the parent's.
 */
package cn.belrilia.es.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.elasticsearch.annotations.Document;

/**
 * @operate 登录日志文档：与操作日志同样的字段，存于登录日志索引
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document(indexName = "sysloginlog_aliase")
public class SysLoginLogsDoc extends SysLogsDoc {

    private static final long serialVersionUID = -982613299701783643L;

    public SysLoginLogsDoc() {
    }
}
