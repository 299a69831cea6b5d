/*
 * Loads supervised company records into the Elasticsearch "company" index and removes older loads.
 * batchAdd converts each CompanySuperviseModel to a CompanyDoc, drops hidden, deleted or invalid
 * units, marks each kept doc as logined when its id is in the given cid set, and saves them in
 * chunks of 2000. delQuery removes every document whose loadDate is earlier than a given time,
 * using a delete-by-query on the template.
 */
package cn.belrilia.es.esserviceimpl;

import cn.hutool.core.collection.ListUtil;
import cn.belrilia.common.util.DateUtils;
import cn.belrilia.es.converter.CompanyConverter;
import cn.belrilia.es.entity.CompanyDoc;
import cn.belrilia.es.esdao.CompanyEsDao;
import cn.belrilia.es.esservice.ICompanyEsService;
import cn.belrilia.modules.datacentre.model.supervise.CompanySuperviseModel;

import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.client.elc.NativeQuery;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;

@Slf4j
@DubboService
public class CompanyEsServiceImpl implements ICompanyEsService {

    @Autowired
    CompanyEsDao dao;
    @Autowired
    CompanyConverter converter;
    /**
     * Used only by delQuery, for a delete-by-query on the "company" index.
     */
    @Autowired
    private ElasticsearchTemplate elasticSearchTemplate;

    /**
     * 批量新增
     *
     * @param list
     */
    @Override
    public void batchAdd(List<CompanySuperviseModel> list, Date loadDate, Set<Long> loginedCidSet) {
        // 跳过隐藏、删除或无效的单位，其余转换为Doc分批存储
        if (CollectionUtils.isNotEmpty(list)) {
            List<CompanyDoc> companyDocs = new ArrayList<>();
            for (CompanySuperviseModel model : list) {
                CompanyDoc companyDoc = converter.entity2doc(model);
                // Null flags never match, so a model is skipped only when hide or delete is
                // explicitly true or isValid is explicitly false.
                if (Objects.equals(model.getSuperviseIsHide(), true) ||
                        Objects.equals(model.getSuperviseIsDel(), true) ||
                        Objects.equals(model.getIsValid(), false)) {
                    continue;
                }
                // The lookup uses the converted doc's id; loginedCidSet must be non-null once any
                // model passes the filter.
                if (loginedCidSet.contains(companyDoc.getId())) {
                    companyDoc.setLogined(true);
                } else {
                    companyDoc.setLogined(false);
                }
                companyDocs.add(companyDoc);
            }
            // For example, 4500 kept docs give three saveAll calls of 2000, 2000 and 500; an empty
            // result gives none.
            List<List<CompanyDoc>> partition = ListUtil.partition(companyDocs, 2000);
            for (List<CompanyDoc> companyDocList : partition) {
                dao.saveAll(companyDocList);
            }
        }
    }

    /**
     * 删除之前的文档
     */
    @Override
    public void delQuery(Date loadDate) {
        // The bound is strict, so documents stamped exactly at loadDate or later survive; the date
        // is sent as the string DateUtils.formatDateTime produces.
        Query loadDateQuery = QueryBuilders.range(r -> r
                .date(d -> d.field("loadDate")
                        .lt(DateUtils.formatDateTime(loadDate))));
        NativeQuery deleteQuery = NativeQuery.builder()
                .withQuery(loadDateQuery)
                .build();

        elasticSearchTemplate.delete(deleteQuery, CompanyDoc.class, IndexCoordinates.of("company"));
    }
}
