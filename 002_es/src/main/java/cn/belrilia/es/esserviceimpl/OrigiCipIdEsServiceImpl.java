/*
 * Stores, deletes and pages through Elasticsearch documents that pair an original value with its
 * cipher value, and exposes these operations as a Dubbo service. Writes go through the repository
 * in chunks of 1000. executeBatchOperation wraps a delete-then-save pass in a retry loop whose
 * delay grows with each attempt. The two paging queries build a bool query from the param model,
 * cap the page size at maxBatchSize, and pass a NativeQuery to either a direct or a retrying
 * executor. Both executors end in getOrigiCipIdModelPageInfo, which turns the hits into a
 * PageHelper PageInfo. deepPage pages with search_after instead, and all three retry loops share
 * maxRetryTimes and retryDelayMillis.
 */
package cn.belrilia.es.esserviceimpl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;
import cn.belrilia.common.util.StringUtils;
import cn.belrilia.es.converter.OrigiCipIdConverter;
import cn.belrilia.es.entity.OrigiCipIdDoc;
import cn.belrilia.es.esdao.OrigiCipIdEsDao;
import cn.belrilia.es.esservice.IOrigiCipIdEsService;
import cn.belrilia.es.model.OrigiCipIdModel;
import cn.belrilia.es.model.OrigiCipIdParamModel;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.client.elc.NativeQuery;
import org.springframework.data.elasticsearch.client.elc.NativeQueryBuilder;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHitSupport;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.SearchPage;

/**
 * (OrigiCipId)表服务实现类
 */
@Slf4j
@DubboService
public class OrigiCipIdEsServiceImpl implements IOrigiCipIdEsService {

    /**
     * The Spring Data repository that performs every save, delete and count in this class.
     */
    @Autowired
    private OrigiCipIdEsDao dao;
    @Autowired
    private OrigiCipIdConverter converter;
    /**
     * Runs the NativeQuery searches built from bool queries; the repository handles the writes.
     */
    @Autowired
    private ElasticsearchTemplate elasticSearchTemplate;

    // 最大重试次数
    @Value("${es.query.max.retry:3}")
    private int maxRetryTimes;
    // 分页大小上限
    @Value("${es.query.max.batch.size:10000}")
    private int maxBatchSize;
    // 重试延迟时间（毫秒）
    @Value("${es.query.retry.delay:1000}")
    private long retryDelayMillis;

    /**
     * A null model is ignored. A save error is only logged, so the caller never sees it, unlike
     * batchSave, which rethrows.
     */
    public void save(OrigiCipIdModel model) {
        if(model == null) return;
        OrigiCipIdDoc origiCipIdDoc = converter.entity2doc(model);
        try {
            dao.save(origiCipIdDoc);
        } catch (Exception e){
            log.error("保存es异常", e);
        }
    }

    /**
     * 批量保存文档
     *
     * @param list 文档模型列表
     */
    @Override
    public void batchSave(List<OrigiCipIdModel> list) {
        // A null or empty list returns before conversion, so the repository is never called.
        if(CollUtil.isEmpty(list)) return;
        List<OrigiCipIdDoc> origiCipIdDocList = converter.entity2docs(list);
        try {
            // The list is sent in chunks of 1000, so 2500 documents become 1000, 1000 and 500. If
            // one chunk fails, the chunks before it stay saved, the rest are skipped, and the
            // error is logged and rethrown, so executeBatchOperation can retry.
            List<List<OrigiCipIdDoc>> tmpDocLists = ListUtil.partition(origiCipIdDocList, 1000);
            for(List<OrigiCipIdDoc> origiCipIdDocs: tmpDocLists){
                dao.saveAll(origiCipIdDocs);
            }
        } catch (Exception e){
            log.error("保存es异常", e);
            throw e;
        }
    }

    @Override
    public PageInfo<OrigiCipIdModel> pageByPlaintextList(OrigiCipIdParamModel paras, int pageNum, int size){
        // Delegates with retry switched on and the not-yet-converted filter switched off.
        return pageByPlaintextList_base(paras, pageNum, size, Boolean.TRUE, Boolean.FALSE);
    }

    @Override
    public PageInfo<OrigiCipIdModel> pageByPlaintextList_base(OrigiCipIdParamModel paras, int pageNum, int size, Boolean retry, Boolean convertQuery) {
        // 参数校验，防止过大的页大小
        size = Math.min(size, maxBatchSize);

        // PageRequest is zero-based and pageNum is one-based, so pageNum 1 reads from offset 0. A
        // pageNum below 1, or a size below 1 after the cap, makes PageRequest.of throw
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of(pageNum - 1, size);
        // Each supplied filter adds a must clause, so all filters are ANDed. A null paras, or one
        // with no filters set, leaves an empty bool query that matches every document.
        BoolQuery.Builder origiCipQuery = QueryBuilders.bool();

        if (paras != null) {
            if (paras.getCipSuccFlag() != null) {
                origiCipQuery.must(m -> m.match(f -> f.field("cipConvtSuccFlag").query(paras.getCipSuccFlag())));
            }
            if (paras.getIsIdConverted() != null) {
                origiCipQuery
                        .must(m -> m.match(f -> f.field("isIdConverted").query(paras.getIsIdConverted())));
            }
            // This excludes documents whose isIdConverted is true. Combined with an
            // isIdConverted=true filter from above, nothing can match.
            if (Boolean.TRUE.equals(convertQuery)) {
                // 只查询尚未key转换的记录
                origiCipQuery
                        .mustNot(m -> m.match(f -> f.field("isIdConverted").query(true)));
            }
            // The orgiDatas values are matched against document _id through an ids query, not
            // against a field, so they must equal the stored document ids.
            if (CollectionUtils.isNotEmpty(paras.getOrgiDatas())) {
                List<String> orgiDatas = paras.getOrgiDatas();
                origiCipQuery
                        .must(m -> m.ids(s -> s.values(orgiDatas)));
            }
        }

        NativeQuery pageQuery = NativeQuery.builder()
                .withQuery(origiCipQuery.build()._toQuery())
                .withPageable(pageable)
                .build();

        // Boolean.TRUE.equals treats a null flag as false, so a null retry runs the query once
        // without retry.
        if (Boolean.TRUE.equals(retry)) {
            return executeQueryWithRetry(pageQuery, pageNum, size);
        } else {
            return executeQuery(pageQuery, pageNum, size);
        }
    }

    /**
     * Same shape as pageByPlaintextList_base, but with no not-yet-converted option and with a
     * ciphertext filter in place of the id filter.
     */
    @Override
    public PageInfo<OrigiCipIdModel> pageByCiphertextList(OrigiCipIdParamModel paras, int pageNum, int size, Boolean retry) {
        // 参数校验
        size = Math.min(size, maxBatchSize);

        Pageable pageable = PageRequest.of(pageNum - 1, size);
        BoolQuery.Builder origiCipQuery = QueryBuilders.bool();

        if (paras != null) {
            if (paras.getCipSuccFlag() != null) {
                origiCipQuery
                        .must(m -> m.match(f -> f.field("cipConvtSuccFlag").query(paras.getCipSuccFlag())));
            }
            if (paras.getIsIdConverted() != null) {
                origiCipQuery
                        .must(m -> m.match(f -> f.field("isIdConverted").query(paras.getIsIdConverted())));
            }
            // Each ciphertext becomes a FieldValue in one terms query, so a document matches when
            // its cipData exactly equals any of the listed values.
            if (CollectionUtils.isNotEmpty(paras.getCipDatas())) {
                List<String> cipDatas = paras.getCipDatas();
                origiCipQuery
                        .must(m -> m.terms(t -> t
                                .field("cipData")
                                .terms(terms -> terms.value(cipDatas.stream().map(FieldValue::of).collect(Collectors.toList())))
                        ));
            }
        }

        NativeQuery pageQuery = NativeQuery.builder()
                .withQuery(origiCipQuery.build()._toQuery())
                .withPageable(pageable)
                .build();

        if (Boolean.TRUE.equals(retry)) {
            return executeQueryWithRetry(pageQuery, pageNum, size);
        } else {
            return executeQuery(pageQuery, pageNum, size);
        }
    }

    public Long count() {
        return dao.count();
    }

    public void deleteById(String id) {
        // Null, empty or whitespace-only ids return without calling the repository.
        if(StrUtil.isBlank(id)) return;
        dao.deleteById(id);
    }

    /**
     * 根据ID列表批量删除文档
     *
     * @param idList ID列表
     */
    public void deleteByIdList(List<String> idList) {
        if(CollUtil.isEmpty(idList)) return;

        // 分批次删除
        try {
            // Ids are removed in chunks of 1000. A failure leaves earlier chunks deleted, skips
            // later ones, and is logged and rethrown, so executeBatchOperation can retry.
            List<List<String>> tmpIdLists = ListUtil.partition(idList, 1000);
            for(List<String> batchIds : tmpIdLists){
                dao.deleteAllById(batchIds);
            }
        } catch (Exception e){
            log.error("批量删除ES文档异常", e);
            throw e;
        }
    }

    /**
     * 删除全部文档
     */
    public void deleteAll() {
        // Removes every document in the index through the repository, with no filter.
        dao.deleteAll();
    }

    /**
     * 批量操作ES的分批次删除和新增，失败时重试
     *
     * @param idsToDelete 要删除的ID列表
     * @param modelsToSave 要保存的模型列表
     */
    public void executeBatchOperation(List<String> idsToDelete, List<OrigiCipIdModel> modelsToSave) {
        // Each attempt repeats the whole delete and save, including chunks that an earlier attempt
        // already finished.
        int retryCount = 0;

        // With maxRetryTimes 3 there are up to four attempts. After the fourth failure, retryCount
        // reaches 4, which is above 3, and a RuntimeException wraps the cause.
        while (retryCount <= maxRetryTimes) {
            try {
                // 先删除
                if (CollUtil.isNotEmpty(idsToDelete)) {
                    // Deletes run before saves, so a model whose id also appears in idsToDelete
                    // ends up saved.
                    deleteByIdList(idsToDelete);
                }

                // 再保存
                if (CollUtil.isNotEmpty(modelsToSave)) {
                    batchSave(modelsToSave);
                }

                return; // 成功则退出
            } catch (Exception e) {
                retryCount++;

                if (retryCount > maxRetryTimes) {
                    log.error("批量操作失败，已达最大重试次数 {}", maxRetryTimes, e);
                    throw new RuntimeException("批量操作失败", e);
                }

                log.warn("批量操作失败，准备第 {} 次重试...", retryCount);

                // With the 1000 ms default, the waits are 1000, 2000 and 3000 ms before retries 1,
                // 2 and 3.
                try {
                    // 重试延迟随重试次数递增
                    TimeUnit.MILLISECONDS.sleep(retryDelayMillis * retryCount);
                } catch (InterruptedException ie) {
                    // The interrupt flag is restored before giving up, so code higher up can still
                    // see that the thread was interrupted.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("批量操作重试被中断", ie);
                }
            }
        }
    }

    /**
     * 直接执行查询
     *
     * @param pageQuery 分页查询
     * @param pageNum 页码
     * @param size 页大小
     * @return 分页结果
     */
    private PageInfo<OrigiCipIdModel> executeQuery(NativeQuery pageQuery, int pageNum, int size) {
        // Runs the query once; any exception goes straight to the caller.
        return getOrigiCipIdModelPageInfo(pageQuery, pageNum, size);
    }

    /**
     * 带重试的查询实现
     *
     * @param pageQuery 分页查询
     * @param pageNum 页码
     * @param size 页大小
     * @return 分页结果
     */
    private PageInfo<OrigiCipIdModel> executeQueryWithRetry(NativeQuery pageQuery, int pageNum, int size) {
        // Only DataAccessResourceFailureException is retried. Any other exception ends the call on
        // the first attempt, and the waits match those in executeBatchOperation.
        int retryCount = 0;

        while (retryCount <= maxRetryTimes) {
            try {
                return getOrigiCipIdModelPageInfo(pageQuery, pageNum, size);
            } catch (DataAccessResourceFailureException e) {
                retryCount++;

                // 超过最大重试次数时抛出异常
                if (retryCount > maxRetryTimes) {
                    log.error("ES查询失败，已达最大重试次数{}", maxRetryTimes, e);
                    // The original exception is rethrown unwrapped, unlike executeBatchOperation,
                    // which wraps it in a RuntimeException.
                    throw e;
                }

                log.error("ES查询失败，准备第{}次重试...", retryCount);

                try {
                    // 重试延迟随重试次数递增
                    TimeUnit.MILLISECONDS.sleep(retryDelayMillis * retryCount);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("查询重试被中断", ie);
                }
            }
        }
        // 运行到这里表示未知错误，抛出异常
        throw new IllegalStateException("查询失败，未知错误");
    }

    /**
     * 执行查询并将结果组装为分页对象
     */
    private PageInfo<OrigiCipIdModel> getOrigiCipIdModelPageInfo(NativeQuery pageQuery, int pageNum, int size) {
        Page<OrigiCipIdDoc> orgicipPage = new Page<>();
        // Without track_total_hits, Elasticsearch stops counting at 10,000, so the total and the
        // page count would be capped.
        pageQuery.setTrackTotalHits(true);
        SearchHits<OrigiCipIdDoc> pageSearchHis = elasticSearchTemplate.search(pageQuery, OrigiCipIdDoc.class);
        SearchPage<OrigiCipIdDoc> pageData = SearchHitSupport.searchPageFor(
                pageSearchHis, pageQuery.getPageable());

        // The page number and size come from the caller's arguments, that is, the capped size, not
        // from the Spring page.
        orgicipPage.setPageNum(pageNum);
        // The page size is set before the total because PageHelper's Page derives its page count
        // when the total is set. For example, 25 hits at size 10 give 3 pages.
        orgicipPage.setPageSize(size);
        orgicipPage.setTotal(pageData.getTotalElements());
        List<OrigiCipIdDoc> list = pageData.get().map(SearchHit::getContent).toList();
        // PageHelper's Page is a list, so addAll fills it with this page's documents.
        orgicipPage.addAll(list);

        // toPageInfo keeps the paging numbers and converts each document to a model through the
        // converter.
        return orgicipPage.toPageInfo(converter::doc2model);
    }

    /**
     * 基于search_after的深度分页查询
     */
    public List<OrigiCipIdModel> deepPage(OrigiCipIdParamModel paras, int pageSize) {
        // Unlike the paging methods, this one neither caps pageSize nor filters on isIdConverted;
        // only cipSuccFlag and orgiDatas apply.
        BoolQuery.Builder origiCipQuery = QueryBuilders.bool();

        // 构建查询条件
        if (paras != null) {
            if (paras.getCipSuccFlag() != null) {
                origiCipQuery.must(m -> m.match(f -> f.field("cipConvtSuccFlag").query(paras.getCipSuccFlag())));
            }
            if (CollectionUtils.isNotEmpty(paras.getOrgiDatas())) {
                List<String> orgiDatas = paras.getOrgiDatas();
                origiCipQuery.must(m -> m.ids(s -> s.values(orgiDatas)));
            }
        }

        // 构建基础查询
        NativeQueryBuilder pageQueryBuilder = NativeQuery.builder()
                .withQuery(origiCipQuery.build()._toQuery())
                .withPageable(Pageable.ofSize(pageSize))
                // 必须按某个唯一字段排序
                .withSort(Sort.by(Sort.Order.asc("orgiData.keyword")));

        // 重试机制相关变量
        int retryCount = 0;


        // 如果有起始ID，设置search_after
        if (paras != null && StringUtils.isNotBlank(paras.getStartId())) {
            // 使用排序的唯一字段值
            String lastSortValue = paras.getStartId();
            // search_after returns only documents whose orgiData.keyword sorts strictly after
            // startId. To continue, pass the sort value of the last hit as the next startId.
            pageQueryBuilder.withSearchAfter(List.of(lastSortValue));
        }

        // 添加重试逻辑
        while (retryCount <= maxRetryTimes ) {
            try {
                // The query is rebuilt from the same builder on each attempt, so every retry sends
                // identical filters and the same search_after value.
                NativeQuery pageQuery = pageQueryBuilder.build();
                pageQuery.setTrackTotalHits(true);

                // 执行查询
                SearchHits<OrigiCipIdDoc> pageSearchHis = elasticSearchTemplate.search(
                        pageQuery,
                        OrigiCipIdDoc.class
                );
                // 处理结果
                return pageSearchHis.getSearchHits().stream()
                        .map(m -> converter.doc2model(m.getContent()))
                        .collect(Collectors.toList());
            } catch (DataAccessResourceFailureException e) {
                // The retry count, the wait times and the rethrow without wrapping work as in
                // executeQueryWithRetry.
                retryCount++;
                // 超过最大重试次数时抛出异常
                if (retryCount > maxRetryTimes) {
                    log.error("ES查询失败，已达最大重试次数{}", maxRetryTimes, e);
                    throw e;
                }
                log.error("ES查询失败，准备第{}次重试...", retryCount);
                try {
                    // 等待指定时间后重试
                    TimeUnit.MILLISECONDS.sleep(retryDelayMillis * retryCount);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("查询重试被中断", ie);
                }
            }
        }

        return null;
    }
}
