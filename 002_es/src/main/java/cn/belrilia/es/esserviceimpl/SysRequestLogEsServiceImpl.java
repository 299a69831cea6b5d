/*
 * Bulk-indexes request logs into the sys_request_log_doc Elasticsearch index. batchAdd splits the
 * input into chunks of batchSize and drops null entries. It converts each log with conversion and
 * passes each chunk to executeWithRetry. executeWithRetry calls bulkIndex until the call succeeds
 * or the retries run out. A chunk that still fails is logged and skipped, and the later chunks are
 * still sent.
 */
package cn.belrilia.es.esserviceimpl;

import cn.hutool.core.util.ObjectUtil;
import cn.belrilia.common.util.loges.SysRequestLog;
import cn.belrilia.es.entity.SysRequestLogDoc;
import cn.belrilia.es.esservice.ISysRequestLogEsService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.IndexQuery;
import org.springframework.data.elasticsearch.core.query.IndexQueryBuilder;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Slf4j
@DubboService
@Service
public class SysRequestLogEsServiceImpl implements ISysRequestLogEsService {

    @Autowired
    private ElasticsearchTemplate elasticSearchTemplate;

    /**
     * Sets the largest number of logs sent in one bulk request.
     */
    public static final Integer batchSize = 2000;

    @Override
    public void batchAdd(List<SysRequestLog> logs) {
        // A null or empty list returns before any request is made.
        if (CollectionUtils.isEmpty(logs)) {
            return;
        }

        // 分批处理大量数据
        List<List<SysRequestLog>> batches = Lists.partition(logs, batchSize);

        // Each chunk is a consecutive slice of the input, so 4500 logs become chunks of 2000, 2000
        // and 500, each sent in its own bulk request.
        batches.forEach(batch -> {
            List<IndexQuery> indexQueries = batch.stream()
                    .filter(ObjectUtil::isNotNull)
                    .map(requestLog -> new IndexQueryBuilder().withObject(this.conversion(requestLog)).build())
                    .collect(Collectors.toList());
            // 添加重试机制
            executeWithRetry(indexQueries, 3);
        });
    }

    /**
     * maxRetries counts attempts after the first, so a value of 3 allows up to four bulkIndex
     * calls. The attempts follow each other with no pause, and the method never throws.
     */
    private void executeWithRetry(List<IndexQuery> queries, int maxRetries) {
        int retryCount = 0;
        while (retryCount <= maxRetries) {
            try {
                elasticSearchTemplate.bulkIndex(queries, IndexCoordinates.of("sys_request_log_doc"));
                break;

            } catch (Exception e) {
                retryCount++;
                // Once the count passes maxRetries the loop condition fails, so this error log is
                // the final outcome for the chunk.
                if (retryCount > maxRetries) {
                    log.error("ES批量插入最终失败，批次大小: {}", queries.size(), e);
                } else {
                    log.warn("ES批量插入重试中({}/{}), 错误: {}", retryCount, maxRetries, e.getMessage());
                }
            }
        }
    }

    /**
     * 将日志对象转换为ES实体
     */
    public SysRequestLogDoc conversion(SysRequestLog sysLog) {
        SysRequestLogDoc logDoc = new SysRequestLogDoc();
        logDoc.setCid(sysLog.getCid());
        logDoc.setCompanyName(sysLog.getCompanyName());
        logDoc.setUsername(sysLog.getUsername());
        logDoc.setFullname(sysLog.getFullname());
        logDoc.setRemoteIp(sysLog.getRemoteIp());
        logDoc.setUserAgent(sysLog.getUserAgent());
        logDoc.setRequestUri(sysLog.getRequestUri());
        logDoc.setRequestMethod(sysLog.getRequestMethod());
        logDoc.setParams(sysLog.getParams());
        logDoc.setLogSource(sysLog.getLogSource());
        logDoc.setConsumesTime(sysLog.getConsumesTime());
        logDoc.setOperateDate(sysLog.getOperateDate());

        return logDoc;
    }
}
