/*
 * Stores login log entries in Elasticsearch and serves login statistics over them as a Dubbo
 * service. Writes go through the Spring Data repository, searches and aggregations go through
 * ElasticsearchTemplate, and the bulk area backfill goes through the raw ElasticsearchClient.
 * Company id lists from the remote supervise service are read through RedisClient under one shared
 * cache name and used as include or exclude filters on the cid field. queryLoginNum is the main
 * report: it filters logs, groups them by cid and pages the groups inside the aggregation, and it
 * hands off to queryNoLoginNum for companies that never logged in. collectAreaIsNullLog finds logs
 * that lack a provinceId, grouped by source and user, and updateAreaIsNullLog fills in their area
 * fields.
 */
package cn.belrilia.es.esserviceimpl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.map.MapUtil;
import cn.belrilia.common.framework.redis.RedisClient;
import cn.belrilia.common.util.DateUtils;
import cn.belrilia.es.converter.SysLoginLogConverter;
import cn.belrilia.es.entity.CompanyDoc;
import cn.belrilia.es.entity.SysLoginLogsDoc;
import cn.belrilia.es.esdao.SysLoginLogEsDao;
import cn.belrilia.es.esservice.ISysLoginLogEsService;
import cn.belrilia.modules.datacentre.model.CompanyBaseInfoModel;
import cn.belrilia.modules.datacentre.model.supervise.CompanySuperviseModel;
import cn.belrilia.modules.datacentre.provider.ICompanyProvideBySuperviseService;
import cn.belrilia.modules.health.entity.sys.SysArea;
import cn.belrilia.modules.health.entity.sys.SysLog;
import cn.belrilia.modules.health.entity.sys.SysLoginStat;
import cn.belrilia.modules.health.entity.sys.SysLoginStatV2;
import cn.belrilia.modules.health.model.syslog.SysLogSearchParam;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.Conflicts;
import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;
import co.elastic.clients.elasticsearch._types.aggregations.AggregationBuilders;
import co.elastic.clients.elasticsearch._types.aggregations.CardinalityAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.LongTermsAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.LongTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.MaxAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.MultiTermLookup;
import co.elastic.clients.elasticsearch._types.aggregations.MultiTermsAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.MultiTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.TopHitsAggregate;
import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.DateRangeQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.MatchPhraseQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.MatchQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;
import co.elastic.clients.elasticsearch.core.UpdateByQueryRequest;
import co.elastic.clients.elasticsearch.core.UpdateByQueryResponse;
import co.elastic.clients.elasticsearch.core.search.Hit;
import co.elastic.clients.json.JsonData;

import com.alibaba.excel.util.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.dubbo.config.annotation.DubboReference;
import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchAggregation;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchAggregations;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.client.elc.NativeQuery;
import org.springframework.data.elasticsearch.client.elc.NativeQueryBuilder;
import org.springframework.data.elasticsearch.core.AggregationsContainer;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHitSupport;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.SearchPage;
import org.springframework.data.elasticsearch.core.query.FetchSourceFilter;
import org.springframework.util.StopWatch;

@Slf4j
@DubboService
public class SysLoginLogEsServiceImpl implements ISysLoginLogEsService {

    /**
     * Repository used to save a single login log document and to look one up by id.
     */
    @Autowired
    SysLoginLogEsDao dao;

    /**
     * Generates the numeric id given to each new log document in addLog.
     */
    @Autowired
    private Snowflake snowflake;
    /**
     * Runs the NativeQuery searches and aggregations; their results are read through the Spring
     * Data aggregation wrappers.
     */
    @Autowired
    private ElasticsearchTemplate elasticSearchTemplate;

    /**
     * Maps between the SysLog entity and the SysLoginLogsDoc document in both directions.
     */
    @Autowired
    private SysLoginLogConverter converter;

    /**
     * Remote provider of company id lists, both for invalid companies and for companies at a given
     * area level.
     */
    @DubboReference(version = "1.0.0")
    private ICompanyProvideBySuperviseService superviseService;

    /**
     * Read-through cache for the supervise lists and for the distinct-cid totals.
     */
    @Autowired
    private RedisClient redisClient;

    /**
     * Shared cache name under which every RedisClient entry in this class is stored; each method
     * appends its own key.
     */
    private static final String CACHE_NAME = "belrilia-es:SysLoginLogEsServiceImpl";

    @Override
    public void addLog(SysLog logs) {

        // Conversion runs outside the try, so a failure here reaches the caller, while failures in
        // id assignment or save are only logged.
        SysLoginLogsDoc sysLoginLogsDoc = converter.entity2doc(logs);
        try {
            // The id is set here rather than taken from the entity, so each stored log gets a
            // fresh snowflake id.
            sysLoginLogsDoc.setId(snowflake.nextId());

            dao.save(sysLoginLogsDoc);
        } catch (Exception e) {
            // The failure is swallowed, so the caller gets no signal that the log was not written.
            log.error("保存es异常{}", e);
        }

    }

    /**
     * Low-level client, used only by updateAreaIsNullLog to send its update-by-query request.
     */
    @Autowired
    ElasticsearchClient elasticsearchClient;


    @Override
    public List<Long> getInvalidCidList() {
        // The supervise list is cached under key getInvalidCidList with expiry 60*60*2 = 7200,
        // with the remote call passed as the loader.
        List<CompanySuperviseModel> cachedModels = redisClient.get(CACHE_NAME, "getInvalidCidList", 60 * 60 * 2, () -> superviseService.listInvalidCid());
        if (CollectionUtils.isNotEmpty(cachedModels)) {
            // Models are reduced to their ids with duplicates removed, so a company listed twice
            // appears once.
            return cachedModels.stream().map(CompanyBaseInfoModel::getId).distinct().collect(Collectors.toList());
        }
        // Callers get null, not an empty list, when nothing comes back, which is why queryLoginNum
        // wraps this call in Optional.
        return null;
    }

    @Override
    public List<Long> getLoginedCidList(List<Long> cids) {
        BoolQuery.Builder bqb = QueryBuilders.bool();
        // Restricts the search to logs whose cid is one of the given ids, so the answer is the
        // subset of those cids that has at least one log entry.
        bqb.must(m -> m.terms(t -> t.field("cid").terms(ts -> ts.value(
                cids.stream().map(FieldValue::of).collect(Collectors.toList())))));

        // The terms aggregation uses size Integer.MAX_VALUE so that every distinct cid gets a
        // bucket, not just the default top few.
        NativeQuery query = NativeQuery.builder()
                .withQuery(bqb.build()._toQuery())
                .withAggregation("distinct_cid", AggregationBuilders.terms(a -> a.field("cid").size(Integer.MAX_VALUE)))
                .build();

        // Only the cid field is fetched from the source, because the result is read from the
        // aggregation and not from the hits.
        query.addSourceFilter(new FetchSourceFilter(new String[]{"cid"}, null));
        query.setTrackScores(true);

        SearchHits<SysLoginLogsDoc> search = elasticSearchTemplate.search(query, SysLoginLogsDoc.class);
        List<Long> cidList = new ArrayList<>();
        if (search.hasAggregations()) {
            AggregationsContainer<?> aggregationsContainer = search.getAggregations();
            if (aggregationsContainer != null) {
                Map<String, ElasticsearchAggregation> aggregates = ((ElasticsearchAggregations) aggregationsContainer).aggregationsAsMap();
                if (MapUtil.isNotEmpty(aggregates)) {
                    ElasticsearchAggregation distinctCid = aggregates.get("distinct_cid");
                    Aggregate aggregate = distinctCid.aggregation().getAggregate();
                    LongTermsAggregate lterms = aggregate.lterms();
                    if (lterms != null && CollectionUtils.isNotEmpty(lterms.buckets().array())) {
                        // Each bucket key is one distinct cid; if the aggregation is missing or
                        // has no buckets, the method returns an empty list, never null.
                        cidList = lterms.buckets().array().stream().map(m -> m.key()).collect(Collectors.toList());
                    }
                }
            }
        }
        return cidList;
    }

    @Override
    public List<Long> getLevelCidList(Long orgAreaId, Byte orgLevel) {
        // The cache key holds both the area id and the level, e.g. getLevelCidList:42:2, so each
        // pair keeps its own cached list.
        return redisClient.get(CACHE_NAME, "getLevelCidList:" + orgAreaId + ":" + orgLevel, 60 * 60 * 2, () -> superviseService.listCityLevelCid(orgAreaId, orgLevel));
    }

    /**
     * Pages the companies that have no login by searching company documents, not the log index,
     * and reports each one with a login count of zero.
     */
    public PageInfo<SysLoginStat> queryNoLoginNum(SysLogSearchParam param, int pageNum, int size) {

        // Callers use 1-based page numbers while PageRequest is 0-based, so pageNum 1 becomes page
        // 0.
        Pageable pageable = PageRequest.of(pageNum - 1, size);
        BoolQuery.Builder companyQuery = QueryBuilders.bool();
        // Relies on the logined flag kept on each company document rather than on counting log
        // entries.
        companyQuery.must(MatchQuery.of(m -> m.field("logined").query(false))._toQuery());
        if (param.getAreaId() != null && param.getAreaId() != 0L) {

            BoolQuery.Builder bqbAreaCondi = QueryBuilders.bool();
            // A bool query with only should clauses must match at least one of them, so the given
            // area id is found whether it is a province, city, district or street id.
            bqbAreaCondi.should(
                    QueryBuilders.match(m -> m.field("provinceId").query(param.getAreaId())),
                    QueryBuilders.match(m -> m.field("cityId").query(param.getAreaId())),
                    QueryBuilders.match(m -> m.field("areaId").query(param.getAreaId())),
                    QueryBuilders.match(m -> m.field("streetId").query(param.getAreaId()))
            );
            companyQuery.must(bqbAreaCondi.build()._toQuery());
        }
        if (StringUtils.isNotBlank(param.getSearchKey())) {

            // Phrase match on the company name: the words of the key must appear in that order.
            companyQuery.must(MatchPhraseQuery.of(m -> m.field("name").query(param.getSearchKey()))._toQuery());
        }
        NativeQuery pageQuery = NativeQuery.builder()
                .withQuery(companyQuery.build()._toQuery())
                .withPageable(pageable)
                .build();
        Page<CompanyDoc> loginStatsPage = new Page<>();
        // An exact total hit count is requested so the page total is not capped by the default
        // tracking limit.
        pageQuery.setTrackTotalHits(true);
        SearchHits<CompanyDoc> pageSearchHis = elasticSearchTemplate.search(pageQuery, CompanyDoc.class);
        // Wraps the hits with the pageable so that the total and the page content come out
        // together.
        SearchPage<CompanyDoc> page = SearchHitSupport.searchPageFor(pageSearchHis, pageQuery.getPageable());

        loginStatsPage.setPageNum(pageNum);
        loginStatsPage.setPageSize(size);
        loginStatsPage.setTotal(page.getTotalElements());
        List<CompanyDoc> list = page.get().map(SearchHit::getContent).collect(Collectors.toList());
        loginStatsPage.addAll(list);
        // toPageInfo maps each company document to a stat row and keeps the page number, size and
        // total set above.
        return loginStatsPage.toPageInfo(companyDoc -> {
            SysLoginStat s = new SysLoginStat();
            s.setCid(companyDoc.getId());
            s.setCompanyName(companyDoc.getName());
            s.setLoginCount(0L);
            return s;
        });
    }

    @Override
    public PageInfo<SysLoginStat> queryLoginNum(SysLogSearchParam param, int pageNum, int size) {

        // Only an explicit true switches to the no-login report; null or false goes on to the log
        // aggregation.
        if (Objects.equals(param.getNoLogin(), true)) {
            return queryNoLoginNum(param, pageNum, size);
        }
        BoolQuery.Builder bqb = QueryBuilders.bool();

        if (param.getAreaId() != null && param.getAreaId() != 0L) {

            BoolQuery.Builder bqbAreaCondi = QueryBuilders.bool();
            bqbAreaCondi.should(
                    QueryBuilders.match(m -> m.field("provinceId").query(param.getAreaId())),
                    QueryBuilders.match(m -> m.field("cityId").query(param.getAreaId())),
                    QueryBuilders.match(m -> m.field("areaId").query(param.getAreaId())),
                    QueryBuilders.match(m -> m.field("streetId").query(param.getAreaId()))
            );
            bqb.must(bqbAreaCondi.build()._toQuery());
        }

        // Logs flagged invalid are never counted.
        bqb.must(QueryBuilders.match(m -> m.field("isValid").query(true)));

        if (param.getStart() != null) {
            // Dates are sent as strings in the UTC millisecond pattern; both bounds are inclusive,
            // and either one may be left open.
            bqb.must(DateRangeQuery.of(f -> f.field("createDate").gte(DateUtil.format(param.getStart(), DatePattern.UTC_MS_FORMAT)))._toRangeQuery()._toQuery());
        }
        if (param.getEnd() != null) {
            bqb.must(DateRangeQuery.of(f -> f.field("createDate").lte(DateUtil.format(param.getEnd(), DatePattern.UTC_MS_FORMAT)))._toRangeQuery()._toQuery());
        }

        if (StringUtils.isNotBlank(param.getSearchKey())) {

            bqb.must(QueryBuilders.matchPhrase(p -> p.field("companyName").query(param.getSearchKey())));
        }
        if (param.getLogSource() != null) {
            // logSource is compared by its byte value.
            bqb.must(QueryBuilders.match(p -> p.field("logSource").query(param.getLogSource().byteValue())));
        }

        Integer showThisLevel = param.getShowThisLevel();
        Byte areaLevel = param.getAreaLevel();
        // The invalid-company list may be null, so an empty mutable list takes its place; the
        // branches below may add more excluded ids to it.
        List<Long> invalidCidList = Optional.ofNullable(this.getInvalidCidList()).orElseGet(ArrayList::new);
        List<Long> validCidList = new ArrayList<>();
        // areaLevel chooses how the companies at the area's own level are treated: showThisLevel 1
        // means only that level and 2 means exclude it. For level 1 with showThisLevel 1, an empty
        // page is returned without searching.
        if (Objects.equals(areaLevel, (byte) 1)) {
            if (Objects.equals(showThisLevel, 1)) {
                return new PageInfo<>();
            }
        } else if (Objects.equals(areaLevel, (byte) 2)) {
            if (Objects.equals(showThisLevel, 1)) {
                // Level 2, own level only: results are limited to that level's companies, and an
                // empty list gives an empty page instead of an unrestricted search.
                List<Long> tempList = this.getLevelCidList(param.getAreaId(), areaLevel);
                if (CollectionUtils.isEmpty(tempList)) {
                    return new PageInfo<>();
                }
                validCidList.addAll(tempList);
            } else if (Objects.equals(showThisLevel, 2)) {
                // Level 2 with showThisLevel 2 adds that level's companies to the exclusion list.
                List<Long> cityLevelCid = this.getLevelCidList(param.getAreaId(), areaLevel);
                if (CollectionUtils.isNotEmpty(cityLevelCid)) {
                    invalidCidList.addAll(cityLevelCid);
                }
            }
        } else if (Objects.equals(areaLevel, (byte) 3)) {
            // Level 3 always excludes that level's companies, whatever showThisLevel holds.
            List<Long> cityLevelCid = this.getLevelCidList(param.getAreaId(), areaLevel);
            if (CollectionUtils.isNotEmpty(cityLevelCid)) {
                invalidCidList.addAll(cityLevelCid);
            }
        }

        if (CollectionUtils.isNotEmpty(validCidList)) {
            // The include filter is added only when the list is not empty, so an empty list means
            // no cid restriction rather than no matches.
            bqb.must(m -> m.terms(t -> t.field("cid").terms(ts -> ts.value(
                    validCidList.stream().map(FieldValue::of).collect(Collectors.toList())))));
        }

        if (CollectionUtils.isNotEmpty(invalidCidList)) {
            // The exclusion covers both the invalid companies and any level companies gathered
            // above.
            bqb.mustNot(m -> m.terms(t -> t.field("cid").terms(ts -> ts.value(
                    invalidCidList.stream().map(FieldValue::of).collect(Collectors.toList())))));
        }

        Query loginQuery = bqb.build()._toQuery();
        // Separate count query: the cardinality of cid gives the number of distinct companies,
        // which is the paging total. Elasticsearch computes cardinality as an approximate count.
        NativeQuery countQuery = NativeQuery.builder()
                .withQuery(loginQuery)
                .withAggregation("cidTotal", AggregationBuilders.cardinality(c -> c.field("cid"))).build();

        // The same 1-based to 0-based conversion; the offset it gives feeds the bucket_sort below.
        Pageable pageable = PageRequest.of(pageNum - 1, size);
        // Paging happens inside the aggregation. Every cid bucket is built, then bucket_sort
        // orders the buckets by loginCount descending and keeps size of them starting at the
        // offset. Example: pageNum 3 and size 10 give offset 20, so buckets 21 to 30 of the sorted
        // list are returned.
        Aggregation loginStateAggr = Aggregation.of(a -> a
                // 根据cid分组
                .terms(byCid -> byCid.field("cid").size(Integer.MAX_VALUE))

                        // 二级 aggs
                        .aggregations(Map.of(
                                //记录总数
                                "loginCount", Aggregation.of(count -> count.valueCount(v -> v.field("cid"))),
                                // 最大登录时间
                                "maxCreateDate", Aggregation.of(date -> date.max(m -> m.field("createDate"))),
                                // 按照 loginCount 降序
                                "loginCountSort", AggregationBuilders.bucketSort(bs -> bs.sort(s -> s.field(f -> f.field("loginCount").order(SortOrder.Desc))).from((int) pageable.getOffset()).size(size)),
                                //查单位名称，取第一条
                                "topCompanyName", Aggregation.of(name -> name.topHits(top -> top.source(s -> s.filter(f -> f.includes("companyName"))).size(1)))
                        ))
        );

        // Uses the same filter as the count query, so the total and the page describe the same set
        // of logs.
        NativeQueryBuilder nativeQueryBuilder = NativeQuery.builder()
                .withQuery(loginQuery)
                .withAggregation("groupByCid", loginStateAggr);

        // Stays empty if anything below throws, so a failure returns an empty page instead of an
        // exception.
        PageInfo<SysLoginStat> pageInfo = new PageInfo<>();
        StopWatch sw = new StopWatch();

        NativeQuery query = nativeQueryBuilder.build();

        try {
            query.setTrackTotalHits(true);
            // The distinct total is cached per param.hashCode() with expiry 7200; pageNum and size
            // are not part of the key, so all pages of one search share one total.
            Long totalSize = redisClient.get(CACHE_NAME, "countQuery:" + param.hashCode(), 60 * 60 * 2, () -> {
                SearchHits<SysLoginLogsDoc> countResult = elasticSearchTemplate.search(countQuery, SysLoginLogsDoc.class);
                if (countResult.hasAggregations()) {
                    AggregationsContainer<?> cidAggregations = countResult.getAggregations();
                    if (cidAggregations != null) {
                        Map<String, ElasticsearchAggregation> aggregates = ((ElasticsearchAggregations) cidAggregations).aggregationsAsMap();
                        ElasticsearchAggregation cidTotalAggregation = aggregates.get("cidTotal");
                        Aggregate cidTotal = cidTotalAggregation.aggregation().getAggregate();
                        CardinalityAggregate cardinality = cidTotal.cardinality();
                        // Returns the cardinality value; the loader returns null when the response
                        // carries no aggregations.
                        return cardinality.value();
                    }
                }
                return null;
            });

            List<SysLoginStat> result = new ArrayList<>();
            sw.start("查询分页列表");
            // Main search; its hits are not used, only the groupByCid aggregation.
            SearchHits<SysLoginLogsDoc> search = elasticSearchTemplate.search(query, SysLoginLogsDoc.class);
            sw.stop();
            log.info("StopWatch信息:{}", sw.prettyPrint());
            log.info("es 查询总耗时：{}s", sw.getTotalTimeSeconds());
            if (search.hasAggregations()) {
                AggregationsContainer<?> cidAggregations = search.getAggregations();
                if (cidAggregations != null) {
                    Map<String, ElasticsearchAggregation> aggregates = ((ElasticsearchAggregations) cidAggregations).aggregationsAsMap();
                    if (aggregates != null) {
                        ElasticsearchAggregation groupByCid = aggregates.get("groupByCid");
                        //聚合对象
                        org.springframework.data.elasticsearch.client.elc.Aggregation aggregation = groupByCid.aggregation();
                        Aggregate aggregate = aggregation.getAggregate();
                        LongTermsAggregate byCidAggr = aggregate.lterms();
                        //循环获取
                        for (LongTermsBucket longTermsBucket : byCidAggr.buckets().array()) {
                            long cid = longTermsBucket.key();

                            //获取cid对应的登录数
                            Map<String, Aggregate> byCidAggrMap = longTermsBucket.aggregations();
                            Aggregate loginCount = byCidAggrMap.get("loginCount");
                            Aggregate topCompanyName = byCidAggrMap.get("topCompanyName");
                            Aggregate createDateAggregate = byCidAggrMap.get("maxCreateDate");
                            MaxAggregate createDateMax = createDateAggregate.max();

                            SysLoginStat sysLoginStat = new SysLoginStat();
                            // Each row gets a newly generated id that does not identify any stored
                            // document.
                            sysLoginStat.setId(IdWorker.getId());
                            if (topCompanyName != null) {
                                TopHitsAggregate topHitsAggregate = topCompanyName.topHits();

                                if (topHitsAggregate != null && CollectionUtils.isNotEmpty(topHitsAggregate.hits().hits())) {
                                    Hit<JsonData> jsonDataHit = topHitsAggregate.hits().hits().get(0);
                                    // The single top hit's source holds only companyName, which is
                                    // read by mapping the JSON onto SysLoginStat.
                                    SysLoginStat nameTemp = jsonDataHit.source().to(SysLoginStat.class);
                                    sysLoginStat.setCompanyName(nameTemp.getCompanyName());
                                }
                            }
                            if (createDateMax != null) {
                                // The max aggregation's string value is converted from UTC to
                                // local time and stored as the last login date.
                                Date date = DateUtils.utcToLocal(createDateMax.valueAsString());
                                sysLoginStat.setLastLoginDate(date);
                            }
                            if (loginCount != null) {

                                // value_count returns a double, e.g. 37.0, which becomes the Long
                                // 37.
                                double value = loginCount.valueCount().value();
                                sysLoginStat.setLoginCount(Convert.toLong(value));
                            }
                            sysLoginStat.setCid(cid);
                            result.add(sysLoginStat);
                        }
                    }
                }
            }
            Page<SysLoginStat> page = new Page<>();
            page.setPageNum(pageNum);
            page.setPageSize(size);
            // The total is the cached distinct-cid count, not the number of rows on this page.
            page.setTotal(totalSize);
            page.addAll(result);
            pageInfo = page.toPageInfo();
        } catch (Exception e) {
            log.error("搜索es异常{}", e);
        }
        return pageInfo;
    }

    @Override
    public SysLog getById(Long id) {
        // No document with this id gives null.
        Optional<SysLoginLogsDoc> byId = dao.findById(id);
        return converter.doc2entity(byId.orElse(null));
    }

    @Override
    public List<SysLoginStatV2> collectAreaIsNullLog() {


        // Matches logs whose provinceId field is missing.
        BoolQuery.Builder bqbAreaCondi = QueryBuilders.bool();
        bqbAreaCondi.mustNot(QueryBuilders.exists(e ->
                e.field("provinceId")));


        //日志来源及操作人
        Aggregation groupByAggr = Aggregation.of(a -> a
                .multiTerms(t -> t
                        .terms(List.of(
                                MultiTermLookup.of(lt -> lt.field("logSource")),
                                MultiTermLookup.of(lt -> lt.field("createBy"))
                        ))
                        .size(Integer.MAX_VALUE)));


        Query loginQuery = bqbAreaCondi.build()._toQuery();
        // Groups the matched logs by the pair of logSource and createBy with size
        // Integer.MAX_VALUE, so every pair gets a bucket whose doc count is the number of its
        // logs.
        NativeQueryBuilder nativeQueryBuilder = NativeQuery.builder()
                .withQuery(loginQuery)
                .withAggregation("groupBy", groupByAggr);

        NativeQuery query = nativeQueryBuilder.build();
        query.setTrackTotalHits(true);
        List<SysLoginStatV2> result = new ArrayList<>();

        SearchHits<SysLoginLogsDoc> search = elasticSearchTemplate.search(query, SysLoginLogsDoc.class);

        if (search.hasAggregations()) {
            AggregationsContainer<?> cidAggregations = search.getAggregations();
            if (cidAggregations != null) {
                Map<String, ElasticsearchAggregation> aggregates = ((ElasticsearchAggregations) cidAggregations).aggregationsAsMap();
                if (aggregates != null) {
                    ElasticsearchAggregation groupBy = aggregates.get("groupBy");
                    //聚合对象
                    org.springframework.data.elasticsearch.client.elc.Aggregation aggregation = groupBy.aggregation();
                    Aggregate aggregate = aggregation.getAggregate();
                    MultiTermsAggregate multiTermsAggregate = aggregate.multiTerms();

                    // Keys follow the order of the multi_terms lookups: index 0 is logSource and
                    // index 1 is createBy.
                    for (MultiTermsBucket bucket : multiTermsAggregate.buckets().array()) {
                        List<FieldValue> keys = bucket.key();

                        if (CollectionUtils.isEmpty(keys)) {
                            continue;
                        }
                        SysLoginStatV2 sysLoginStat = new SysLoginStatV2();

                        // If the source key is not numeric, the bucket is logged and skipped.
                        if (!keys.get(0).isLong()) {
                            log.error("统计登录记录行政区划为空的数据任务：统计数据存在不是数字的数据{}", keys.get(0).toString());
                            continue;
                        }

                        sysLoginStat.setSystemFlag(Convert.toInt(keys.get(0).longValue()));
                        // createBy is left unset when the second key is null or is not a long.
                        if (!keys.get(1).isNull() && keys.get(1).isLong()) {
                            sysLoginStat.setCreateBy(keys.get(1).longValue());
                        }
                        // The doc count is the number of logs without an area for this source and
                        // user pair.
                        long loginCount = bucket.docCount();
                        sysLoginStat.setLoginCount(loginCount);
                        result.add(sysLoginStat);
                    }
                }
            }
        }

        // Returns an empty list when the response has no aggregations.
        return result;
    }

    /**
     * Writes area ids onto the logs of one source and user pair, as reported by
     * collectAreaIsNullLog, that still lack a provinceId.
     */
    public void updateAreaIsNullLog(Byte logSource, Long createBy, SysArea sysArea) {
        // Returns without updating if either key is missing, the area is missing or the area has
        // no province id.
        if (logSource == null || createBy == null || sysArea == null || sysArea.getProvinceId() == null) {
            return;
        }
        BoolQuery.Builder bqbAreaCondi = QueryBuilders.bool();
        // Term queries require exact values for both keys.
        bqbAreaCondi.must(QueryBuilders.term(t -> t.field("logSource").value(logSource)),
                QueryBuilders.term(t -> t.field("createBy").value(createBy)));

        // Only documents still missing provinceId are touched, so running this again does not
        // overwrite areas already set.
        bqbAreaCondi.mustNot(QueryBuilders.exists(e ->
                e.field("provinceId")));

        // Builds a Painless script that assigns each area field from params, so the values travel
        // as parameters and not inside the script text. Only non-null fields are assigned; e.g. a
        // null street id leaves streetId absent.
        StringBuilder scriptSource = new StringBuilder();
        Map<String, JsonData> params = new HashMap<>();

        if (sysArea.getProvinceId() != null) {
            scriptSource.append("ctx._source.provinceId = params.provinceId; ");
            params.put("provinceId", JsonData.of(sysArea.getProvinceId()));
        }

        if (sysArea.getCityId() != null) {
            scriptSource.append("ctx._source.cityId = params.cityId; ");
            params.put("cityId", JsonData.of(sysArea.getCityId()));
        }

        if (sysArea.getAreaId() != null) {
            scriptSource.append("ctx._source.areaId = params.areaId; ");
            params.put("areaId", JsonData.of(sysArea.getAreaId()));
        }

        if (sysArea.getStreetId() != null) {
            scriptSource.append("ctx._source.streetId = params.streetId; ");
            params.put("streetId", JsonData.of(sysArea.getStreetId()));
        }

        if (params.isEmpty()) {
            System.out.println("No fields to update");
            return;
        }


        // Runs against the sysloginlog_aliase alias. Conflicts.Proceed counts version conflicts
        // instead of aborting, and refresh true makes the updates visible to the next search, so
        // collectAreaIsNullLog stops reporting pairs that were updated.
        UpdateByQueryRequest request = UpdateByQueryRequest.of(u -> u
                .index("sysloginlog_aliase")
                .query(bqbAreaCondi.build()._toQuery())
                .script(s -> s.source(scriptSource.toString())
                        .params(params))
                .conflicts(Conflicts.Proceed)
                .refresh(true)
        );

        try {
            // The updated and total counts are written to the log at error level.
            UpdateByQueryResponse response = elasticsearchClient.updateByQuery(request);
            log.error("更新总条数：{}", response.updated());
            log.error("总条数：{}", response.total());
        } catch (IOException e) {
            // The IOException is printed and logged but not rethrown, so the caller sees a normal
            // return.
            e.printStackTrace();
            log.error("更新异常报错{}", e.getMessage());
        }
    }
}
