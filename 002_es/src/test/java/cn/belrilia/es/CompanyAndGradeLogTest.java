/*
 * Runs the company and grade change log services against a live Elasticsearch. batchAdd takes
 * company models, a load date and the ids of companies that logged in. The tests check which
 * models become documents, how the logined flag is set, and that delQuery removes older companies.
 * They also check that change logs added singly and in batches all get ids.
 */
package cn.belrilia.es;

import static org.assertj.core.api.Assertions.assertThat;

import cn.belrilia.es.entity.CompanyDoc;
import cn.belrilia.es.entity.GradeV3ChangeLogDoc;
import cn.belrilia.es.esdao.CompanyEsDao;
import cn.belrilia.es.esdao.GradeV3ChangeLogEsDao;
import cn.belrilia.es.esservice.ICompanyEsService;
import cn.belrilia.es.esservice.IGradeV3ChangeLogEsService;
import cn.belrilia.modules.datacentre.model.supervise.CompanySuperviseModel;
import cn.belrilia.modules.health.model.gradechangelog.GradeV3ChangeLog;
import cn.hutool.core.date.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CompanyAndGradeLogTest extends EsServiceTestBase {

    @Autowired
    ICompanyEsService companyEsService;
    @Autowired
    CompanyEsDao companyEsDao;
    @Autowired
    IGradeV3ChangeLogEsService gradeV3ChangeLogEsService;
    @Autowired
    GradeV3ChangeLogEsDao gradeV3ChangeLogEsDao;

    /**
     * Builds a model in city 3301 named after its id; the hide, delete and valid flags may be null
     * to test how batchAdd treats missing flags.
     */
    static CompanySuperviseModel company(long id, Boolean hide, Boolean del, Boolean valid, Date createDate) {
        CompanySuperviseModel model = new CompanySuperviseModel();
        model.setId(id);
        model.setName("单位" + id);
        model.setCityId(3301L);
        model.setSuperviseIsHide(hide);
        model.setSuperviseIsDel(del);
        model.setIsValid(valid);
        model.setCreateDate(createDate);
        return model;
    }

    @Test
    void batchAddSkipsHiddenDeletedAndInvalidAndFlagsLogined() {
        // Empties the index first, so each findById below sees only this test's companies.
        companyEsDao.deleteAll();
        // Companies 1 and 3 logged in; 3 is hidden, 4 deleted and 5 invalid, so only 1 and 2
        // should be stored, and company 1, with all flags null, counts as shown and valid.
        companyEsService.batchAdd(List.of(
                company(1, null, null, null, null),
                company(2, false, false, true, null),
                company(3, true, false, true, null),
                company(4, false, true, true, null),
                company(5, false, false, false, null)), new Date(), Set.of(1L, 3L));

        // findById reads by id, which Elasticsearch serves in real time, so no refresh is needed
        // before these checks.
        assertThat(companyEsDao.findById(1L)).get().extracting(CompanyDoc::getLogined).isEqualTo(true);
        // Company 2 is absent from the logined set, so its flag is false rather than null.
        assertThat(companyEsDao.findById(2L)).get().extracting(CompanyDoc::getLogined).isEqualTo(false);
        assertThat(companyEsDao.findById(2L).get().getName()).isEqualTo("单位2");
        assertThat(companyEsDao.findById(3L)).isEmpty();
        assertThat(companyEsDao.findById(4L)).isEmpty();
        assertThat(companyEsDao.findById(5L)).isEmpty();
    }

    @Test
    void delQueryDeletesCompaniesLoadedBefore() {
        companyEsDao.deleteAll();
        Date now = new Date();
        // Both share the batch date now and differ only in createDate, two days ago against now;
        // the cutoff of one day ago falls between them.
        companyEsService.batchAdd(List.of(company(11, null, null, true, DateUtil.offsetDay(now, -2)),
                company(12, null, null, true, now)), now, Set.of());

        companyEsService.delQuery(DateUtil.offsetDay(now, -1));
        refresh(CompanyDoc.class);

        assertThat(companyEsDao.findById(11L)).isEmpty();
        assertThat(companyEsDao.findById(12L)).isPresent();
    }

    @Test
    void changeLogsAreStoredOneByOneAndInBatches() {
        gradeV3ChangeLogEsDao.deleteAll();
        // The single log carries a cid and a JSON gradeChange; first and second carry nothing but
        // a cid.
        GradeV3ChangeLog single = new GradeV3ChangeLog();
        single.setCid(21L);
        single.setGradeChange("{\"grade\":\"A\"}");
        gradeV3ChangeLogEsService.addChangeLog(single);
        GradeV3ChangeLog first = new GradeV3ChangeLog();
        first.setCid(22L);
        GradeV3ChangeLog second = new GradeV3ChangeLog();
        second.setCid(23L);
        gradeV3ChangeLogEsService.batchAddChangeLog(List.of(first, second));

        List<GradeV3ChangeLogDoc> docs = StreamSupport.stream(gradeV3ChangeLogEsDao.findAll().spliterator(), false).toList();
        assertThat(docs).extracting(GradeV3ChangeLogDoc::getCid).containsExactlyInAnyOrder(21L, 22L, 23L);
        // No model set an id, so the service must assign three distinct non-null ids.
        assertThat(docs).extracting(GradeV3ChangeLogDoc::getId).doesNotContainNull().doesNotHaveDuplicates();
    }
}
