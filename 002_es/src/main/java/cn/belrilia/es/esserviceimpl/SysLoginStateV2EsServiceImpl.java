/*
 * Counts login records stored in Elasticsearch for one system, grouped by region, over a chosen
 * year or over today. collectSummaryLoginState builds a bool query from a date window, the system
 * flag and optional include and exclude cid lists. It adds a multi-terms aggregation over
 * provinceId, cityId, areaId and streetId and runs the query through the injected
 * ElasticsearchTemplate. Each returned bucket becomes one SysLoginStatV2 whose areaId is the last
 * non-zero region ID and whose loginCount is the bucket's document count; the search hits
 * themselves are not read.
 */
package cn.belrilia.es.esserviceimpl;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.belrilia.common.util.DateUtils;
import cn.belrilia.es.entity.SysLoginLogsDoc;
import cn.belrilia.es.esservice.ISysLoginStateV2EsService;
import cn.belrilia.modules.health.entity.sys.SysLoginStatV2;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;
import co.elastic.clients.elasticsearch._types.aggregations.MultiTermLookup;
import co.elastic.clients.elasticsearch._types.aggregations.MultiTermsAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.MultiTermsBucket;
import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.DateRangeQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchAggregation;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchAggregations;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.client.elc.NativeQuery;
import org.springframework.data.elasticsearch.client.elc.NativeQueryBuilder;
import org.springframework.data.elasticsearch.core.AggregationsContainer;
import org.springframework.data.elasticsearch.core.SearchHits;

/**
 * @Description: 登录描述 ES服务层
 * 从Elasticsearch的登录日志中，按年和地区（provinceId，cityId，areaId，streetId）聚合，获取指定系统的登录状态
 */
@DubboService
@Slf4j
public class SysLoginStateV2EsServiceImpl implements ISysLoginStateV2EsService {

    /**
     * Used for the single search request the method issues.
     */
    @Autowired
    private ElasticsearchTemplate elasticSearchTemplate;

    /**
     * 按年和地区查询登录记录
     *
     * @param year       查询的年度，0表示当天
     */
    @Override
    public List<SysLoginStatV2> collectSummaryLoginState(Integer systemFlag, Integer year, Integer belongType, List<Long> inCidList, List<Long> notinCidList) {
        // Both bounds start as the year's first and last moments; the two special cases below may
        // then replace them.
        Date startDate = DateUtils.getYearFirstTime(year);
        Date endDate = DateUtils.getYearLastTime(year);
        // 2023年不限制开始时间
        if (Objects.equals(year, 2023)) {
            // With no lower bound, a 2023 query is limited only by the fixed floor date and the
            // end of the year.
            startDate = null;
        }
        if (year == 0) { // 0表示只查询当天
            // Both bounds are replaced by today's start and end, so year 0 covers the current day
            // only, still subject to the fixed floor.
            startDate = DateUtils.getStartTime(new Date());
            endDate = DateUtils.getEndTime(new Date());
        }

        // 2.构建请求
        BoolQuery.Builder bqb = QueryBuilders.bool();
        // 只统计2025-11-01之后的数据
        bqb.must(DateRangeQuery.of(f -> f.field("createDate").gte(DateUtil.format(DateUtils.parseDate("2025-11-01 00:00:00"), DatePattern.UTC_MS_FORMAT)))._toRangeQuery()._toQuery());
        // Each bound is a separate must clause, so a document must satisfy all of them together
        // with the fixed floor; a null bound adds no clause.
        if (startDate != null) {
            // An effectively final copy is needed because the lambda cannot capture startDate,
            // which is reassigned above.
            Date finalStartDate = startDate;
            bqb.must(DateRangeQuery.of(f -> f.field("createDate").gte(DateUtil.format(finalStartDate, DatePattern.UTC_MS_FORMAT)))._toRangeQuery()._toQuery());
        }
        if (endDate != null) {
            Date finalEndDate = endDate;
            bqb.must(DateRangeQuery.of(f -> f.field("createDate").lte(DateUtil.format(finalEndDate, DatePattern.UTC_MS_FORMAT)))._toRangeQuery()._toQuery());
        }
        // Restricts the counts to records whose logSource matches the requested system flag.
        bqb.must(QueryBuilders.match(m -> m.field("logSource").query(systemFlag)));
        // A null or empty list adds no cid filter, so all cids count; a non-empty list keeps only
        // those cids.
        if (CollectionUtils.isNotEmpty(inCidList)) {
            bqb.must(m -> m.terms(t -> t.field("cid").terms(ts -> ts.value(inCidList.stream().map(FieldValue::of).collect(Collectors.toList())))));
        }
        // Excluded cids go into must_not, so a cid present in both lists is excluded, because
        // must_not removes it even though the terms clause matches.
        if (CollectionUtils.isNotEmpty(notinCidList)) {
            bqb.mustNot(m -> m.terms(t -> t.field("cid").terms(ts -> ts.value(notinCidList.stream().map(FieldValue::of).collect(Collectors.toList())))));
        }
        // 聚合区域
        Aggregation groupByAggr = Aggregation.of(a -> a.multiTerms(mt -> mt.terms(List.of(
                MultiTermLookup.of(t -> t.field("provinceId").missing(0L)),
                MultiTermLookup.of(t -> t.field("cityId").missing(0L)),
                MultiTermLookup.of(t -> t.field("areaId").missing(0L)),
                MultiTermLookup.of(t -> t.field("streetId").missing(0L))
        )).size(Integer.MAX_VALUE)));
        // Missing region fields are bucketed as 0, so a record with only provinceId 11 falls into
        // the key [11, 0, 0, 0]. Integer.MAX_VALUE asks for every combination rather than a
        // limited number of them.
        Query loginQuery = bqb.build()._toQuery();
        NativeQueryBuilder nativeQueryBuilder = NativeQuery.builder()
                .withQuery(loginQuery)
                .withAggregation("groupBy", groupByAggr);
        NativeQuery query = nativeQueryBuilder.build();
        query.setTrackTotalHits(true); // 精确匹配总数
        // 3.返回结果进行处理
        List<SysLoginStatV2> result = new ArrayList<>();
        // The response also carries hits, but only the aggregation named groupBy is used below.
        SearchHits<SysLoginLogsDoc> search = elasticSearchTemplate.search(query, SysLoginLogsDoc.class);
        // 4.响应结果解析
        if (search.hasAggregations()) {
            AggregationsContainer<?> cidAggregations = search.getAggregations();
            if (cidAggregations != null) {
                // The cast relies on the container coming from the Elasticsearch client that
                // ElasticsearchTemplate uses, which exposes aggregations by name.
                Map<String, ElasticsearchAggregation> aggregates = ((ElasticsearchAggregations) cidAggregations).aggregationsAsMap();
                if (aggregates != null) {
                    // This key must match the name passed to withAggregation when the query was
                    // built.
                    ElasticsearchAggregation groupBy = aggregates.get("groupBy");
                    org.springframework.data.elasticsearch.client.elc.Aggregation aggregation = groupBy.aggregation();
                    Aggregate aggregate = aggregation.getAggregate();
                    MultiTermsAggregate multiTermsAggregate = aggregate.multiTerms();
                    // Each bucket is one distinct combination of the four region fields, and its
                    // key lists their values in the order they were declared: province, city,
                    // area, street.
                    for (MultiTermsBucket provinceIdTermsBucket : multiTermsAggregate.buckets().array()) {
                        List<FieldValue> areaIdList = provinceIdTermsBucket.key();
                        if (CollectionUtils.isEmpty(areaIdList)) {
                            continue;
                        }
                        // 取最末一级非0的区域ID
                        Long areaId = 0L;
                        // The loop keeps the last non-zero value. For example, [11, 1101, 0, 0]
                        // gives 1101, [11, 1101, 110105, 0] gives 110105, and [0, 0, 0, 0] leaves
                        // 0.
                        for (FieldValue fieldValue : areaIdList) {
                            if (fieldValue != null && !fieldValue.isNull() && !Objects.equals(fieldValue.longValue(), 0L)) {
                                areaId = fieldValue.longValue();
                            }
                        }
                        SysLoginStatV2 sysLoginStat = new SysLoginStatV2();
                        sysLoginStat.setSystemFlag(systemFlag);
                        sysLoginStat.setYears(year);
                        sysLoginStat.setBelongType(belongType);
                        sysLoginStat.setAreaId(areaId);
                        // This is the number of matching login records with this exact region
                        // combination.
                        long loginCount = provinceIdTermsBucket.docCount();
                        sysLoginStat.setLoginCount(loginCount);
                        result.add(sysLoginStat);
                    }
                }
            }
        }
        return result;
    }

}
