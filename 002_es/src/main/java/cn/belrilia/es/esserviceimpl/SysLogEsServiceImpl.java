/*
 * Writes and pages through operation-log documents in Elasticsearch behind a Dubbo service. addLog
 * gives each document a Snowflake id before saving it. pageListByAreaId builds a bool query from
 * SysLogSearchParam, sorts newest first, and maps the hits back to SysLog entities inside a
 * PageHelper PageInfo. getById reads one document through the repository. Errors in addLog and
 * pageListByAreaId are logged, not thrown.
 */
package cn.belrilia.es.esserviceimpl;

import cn.hutool.core.lang.Snowflake;
import cn.belrilia.es.converter.SysLogConverter;
import cn.belrilia.es.entity.SysLogsDoc;
import cn.belrilia.es.esdao.CompanyEsDao;
import cn.belrilia.es.esdao.SysLogEsDao;
import cn.belrilia.es.esservice.ISysLogEsService;
import cn.belrilia.modules.health.entity.sys.SysLog;
import cn.belrilia.modules.health.model.syslog.SysLogSearchParam;

import co.elastic.clients.elasticsearch._types.SortOptions;
import co.elastic.clients.elasticsearch._types.SortOptionsBuilders;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.MatchPhraseQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;

import com.alibaba.excel.util.StringUtils;
import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.client.elc.NativeQuery;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHitSupport;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.SearchPage;

@Slf4j
@DubboService
public class SysLogEsServiceImpl implements ISysLogEsService {

    @Autowired
    SysLogEsDao dao;

    @Autowired
    CompanyEsDao companyEsDao;

    @Autowired
    private Snowflake snowflake;

    @Autowired
    private ElasticsearchTemplate elasticSearchTemplate;

    @Autowired
    private SysLogConverter converter;

    /**
     * A failure in id generation or in the save is only logged, so the caller gets no error.
     */
    public void addLog(SysLog logs){
        SysLogsDoc sysLogsDoc = converter.entity2doc(logs);
        try {
            // The id is set after conversion, so it replaces any id the converter copied, and each
            // call writes a new document instead of updating an existing one.
            sysLogsDoc.setId(snowflake.nextId());
            dao.save(sysLogsDoc);
        } catch (Exception e){
            log.error("保存es异常{}", e);
        }
    }

    public PageInfo<SysLog> pageListByAreaId(SysLogSearchParam param, int pageNum, int size){
        // pageNum is one-based, so pageNum 1 becomes Spring page 0.
        Pageable pageable = PageRequest.of(pageNum - 1, size);
        BoolQuery.Builder bqb = QueryBuilders.bool();
        // A null or zero areaId means no area filter at all.
        if(param.getAreaId()!=null && param.getAreaId()!=0) {
            BoolQuery.Builder bqbAreaCondi = QueryBuilders.bool();
            // A bool query holding only should clauses needs at least one of them to match, so the
            // id can match at the province, city, area or street level.
            bqbAreaCondi.should(QueryBuilders.match(m -> m.field("provinceId").query(param.getAreaId()))
                    ,QueryBuilders.match(m -> m.field("cityId").query(param.getAreaId()))
                    ,QueryBuilders.match(m -> m.field("areaId").query(param.getAreaId()))
                    ,QueryBuilders.match(m -> m.field("streetId").query(param.getAreaId()))
            );
            bqb.must(bqbAreaCondi.build()._toQuery());
        }
        // Only documents with isValid true are ever returned.
        bqb.must(QueryBuilders.match(r -> r.field("isValid").query(true)));

        //关键字搜索
        if (StringUtils.isNotBlank(param.getSearchKey())) {
            //搜索标题或者用户名
            BoolQuery.Builder keyWordQuery = QueryBuilders.bool();
            // match_phrase needs the terms in order, so a hit in either title or username is
            // enough, but reordered words do not match.
            keyWordQuery.should(
                    MatchPhraseQuery.of(m -> m.field("title").query(param.getSearchKey()))._toQuery(),
                    MatchPhraseQuery.of(m -> m.field("username").query(param.getSearchKey()))._toQuery()
            );
            bqb.must(keyWordQuery.build()._toQuery());
        }

        //根据日志来源筛选
        if (param.getLogSource() != null){
            bqb.must(QueryBuilders.match(m -> m.field("logSource").query(param.getLogSource())));
        }

        //根据日志类型筛选
        if (param.getType() != null){
            bqb.must(QueryBuilders.match(m -> m.field("type").query(param.getType())));
        }

        //根据日期降序查询
        SortOptions createDate = SortOptionsBuilders.field(f -> f.field("createDate")
                .order(SortOrder.Desc));

        NativeQuery query = NativeQuery.builder()
                .withQuery(bqb.build()._toQuery())
                .withSort(createDate)
                .withPageable(pageable)
                .build();
        // The PageInfo is created before the search so that, on any error, an empty PageInfo with
        // default values is returned instead of an exception.
        PageInfo<SysLog> pageInfo = new PageInfo<>();
        try{
            // Tracking total hits keeps the total exact beyond 10,000.
            query.setTrackTotalHits(true);
            SearchHits<SysLogsDoc> search = elasticSearchTemplate.search(query, SysLogsDoc.class);
            SearchPage<SysLogsDoc> page = SearchHitSupport.searchPageFor(search, query.getPageable());
            pageInfo.setPageNum(pageNum);
            pageInfo.setPageSize(size);
            // size counts the hits on this page, while pages comes from the Spring page. With 25
            // hits at size 10, the last page has size 5 and pages is 3.
            pageInfo.setSize(page.getNumberOfElements());
            pageInfo.setPages(page.getTotalPages());
            pageInfo.setTotal(page.getTotalElements());
            List<SysLogsDoc> list = page.get().map(SearchHit::getContent).collect(Collectors.toList());
            pageInfo.setList(converter.doc2entities(list));
        } catch (Exception e){
            log.error("搜索es异常{}", e);
        }
        return pageInfo;
    }

    public SysLog getById(Long id){
        // The repository lookup uses the Long id assigned by addLog.
        Optional<SysLogsDoc> byId = dao.findById(id);
        // An unknown id leaves the Optional empty, and the converter maps that null to null.
        return converter.doc2entity(byId.orElse(null));
    }
}
