/*
 * Tests the login-log search service against the running index, the Redis cache and the
 * datacentre's company data, checking what each query returns for a known set of logins. Before
 * each test, clean() empties the login-log index and the service's cache keys, so counts and
 * cached totals start from nothing. The helpers write logins for a company at a given area chain
 * and build search parameters, and each test then reads them back through queryLoginNum, the DAO's
 * aggregation, the cid lists, the area-less log handling or the yearly summary.
 */
package cn.belrilia.es;

import static cn.belrilia.es.CompanyAndGradeLogTest.company;
import static cn.belrilia.es.SysLogTest.log;
import static org.assertj.core.api.Assertions.assertThat;

import cn.belrilia.es.esdao.CompanyEsDao;
import cn.belrilia.es.esdao.SysLoginLogEsDao;
import cn.belrilia.es.esservice.ICompanyEsService;
import cn.belrilia.es.esservice.ISysLoginLogEsService;
import cn.belrilia.es.esservice.ISysLoginStateV2EsService;
import cn.belrilia.modules.health.entity.sys.SysArea;
import cn.belrilia.modules.health.entity.sys.SysLoginStat;
import cn.belrilia.modules.health.entity.sys.SysLoginStatV2;
import cn.belrilia.modules.health.model.syslog.SysLogSearchParam;
import cn.hutool.core.date.DateUtil;

import co.elastic.clients.elasticsearch._types.aggregations.LongTermsBucket;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchAggregations;
import org.springframework.data.elasticsearch.core.SearchHits;

/**
 * Logins of the companies in stubs/datacentre/companies.json: 1001 sits at the city 3301's own
 * level, 1002 at the district 330101's, 1003 in a street below it, 1004 and the invalid 1005 in
 * the district 330102.
 */
class SysLoginLogTest extends EsServiceTestBase {

    @Autowired
    ISysLoginLogEsService sysLoginLogEsService;
    @Autowired
    ISysLoginStateV2EsService sysLoginStateV2EsService;
    @Autowired
    ICompanyEsService companyEsService;
    @Autowired
    SysLoginLogEsDao sysLoginLogEsDao;
    @Autowired
    CompanyEsDao companyEsDao;
    @Autowired
    RedissonClient redissonClient;

    private final Date today = new Date();

    @BeforeEach
    void clean() {
        // Only login logs are removed; the company index is left alone, so
        // noLoginListsCompaniesThatNeverLoggedIn clears it itself.
        sysLoginLogEsDao.deleteAll();
        redissonClient.getKeys().deleteByPattern("belrilia-es:*");
    }

    /**
     * Writes times logins for cid, the i-th one i minutes before today, so times = 3 gives today,
     * today - 1 min and today - 2 min; area is the province, city, district and street chain, and
     * with none given the log has no area.
     */
    private void logins(long cid, int times, Long... area) {
        for (int i = 0; i < times; i++) {
            sysLoginLogEsService.addLog(log(cid, "登录", (byte) 2, (byte) 1, DateUtil.offsetMinute(today, -i), area));
        }
    }

    /**
     * Gives 1001 three logins, 1002 two and the rest one each, so counts order the companies; 1005
     * is the invalid one and must drop out of statistics.
     */
    private void loginsOfCompanies() {
        logins(1001, 3, 33L, 3301L);
        logins(1002, 2, 33L, 3301L, 330101L);
        logins(1003, 1, 33L, 3301L, 330101L, 33010101L);
        logins(1004, 1, 33L, 3301L, 330102L);
        logins(1005, 1, 33L, 3301L, 330102L);
    }

    /**
     * The level is narrowed to a byte for the parameter, and null passes through so that no level
     * filter is set.
     */
    private static SysLogSearchParam level(Long areaId, Integer areaLevel, Integer showThisLevel) {
        SysLogSearchParam param = new SysLogSearchParam();
        param.setAreaId(areaId);
        param.setAreaLevel(areaLevel == null ? null : areaLevel.byteValue());
        param.setShowThisLevel(showThisLevel);
        return param;
    }

    /**
     * A page of 10 holds all five companies, so this returns every matching cid in result order.
     */
    private List<Long> cids(SysLogSearchParam param) {
        return sysLoginLogEsService.queryLoginNum(param, 1, 10).getList().stream().map(SysLoginStat::getCid).toList();
    }

    @Test
    void loginLogIsStoredAndReadById() {
        logins(1001, 1, 33L, 3301L);
        // Only one log was written, so the first document is that one.
        Long id = sysLoginLogEsDao.findAll().iterator().next().getId();
        // The name comes back from the stored company data, not from anything this test set.
        assertThat(sysLoginLogEsService.getById(id).getCompanyName()).isEqualTo("单位1001");
    }

    @Test
    void loginStatisticsCountPerCompanyWithoutInvalidOnes() {
        loginsOfCompanies();
        SysLogSearchParam all = new SysLogSearchParam();
        // With a page size of 2 and 3 versus 2 logins, 1001 comes first and 1002 second.
        List<SysLoginStat> page = sysLoginLogEsService.queryLoginNum(all, 1, 2).getList();
        assertThat(page).extracting(SysLoginStat::getCid).containsExactly(1001L, 1002L);
        assertThat(page.get(0).getLoginCount()).isEqualTo(3L);
        assertThat(page.get(0).getCompanyName()).isEqualTo("单位1001");
        // The latest of 1001's logins is the i = 0 one, written at today.
        assertThat(page.get(0).getLastLoginDate()).isCloseTo(today, 1000);
        // The total counts companies, not logins: 1001 to 1004, with 1005 left out.
        assertThat(sysLoginLogEsService.queryLoginNum(all, 1, 2).getTotal()).isEqualTo(4L);
        assertThat(redissonClient.<Object>getBucket("belrilia-es:SysLoginLogEsServiceImpl:countQuery:" + all.hashCode()).get()).isEqualTo(4L);
        assertThat(cids(all)).doesNotContain(1005L);
    }

    @Test
    void loginStatisticsBetweenDatesOnAServiceOutsideUtc() {
        logins(1001, 1, 33L, 3301L);
        SysLogSearchParam param = new SysLogSearchParam();
        param.setStart(today);
        param.setEnd(today);
        TimeZone zone = TimeZone.getDefault();
        // Moving the default zone to UTC+8 checks that a range from today to today still matches a
        // login made now; the finally restores the zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertThat(cids(param)).containsExactly(1001L);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void loginStatCollectsTheLatestLoginOfEachCompany() {
        logins(1001, 2, 33L, 3301L);
        logins(1002, 1, 33L, 3301L, 330101L);
        SearchHits<?> hits = sysLoginLogEsDao.collectLoginStat();
        // The query returns no documents, only the aggregation.
        assertThat(hits.getSearchHits()).isEmpty();
        List<LongTermsBucket> buckets = ((ElasticsearchAggregations) hits.getAggregations()).aggregationsAsMap()
                .get("group_by_cid").aggregation().getAggregate().lterms().buckets().array();
        assertThat(buckets).extracting(LongTermsBucket::key).containsExactly(1001L, 1002L);
        // The maximum is taken over 1001's two logins, so it is today's epoch milliseconds as a
        // double.
        assertThat(buckets.get(0).aggregations().get("latest_login").max().value()).isEqualTo((double) today.getTime());
    }

    @Test
    void loginStatisticsFollowTheAreaLevel() {
        loginsOfCompanies();
        // No company sits at the province's own level, so the total is zero.
        assertThat(sysLoginLogEsService.queryLoginNum(level(33L, 1, 1), 1, 10).getTotal()).isZero();
        // With no level filter, every valid company below the province is counted; 1005 stays out.
        assertThat(cids(level(33L, 1, null))).containsExactlyInAnyOrder(1001L, 1002L, 1003L, 1004L);
        assertThat(cids(level(3301L, 2, 1))).containsExactly(1001L);
        assertThat(cids(level(3302L, 2, 1))).isEmpty();
        // Filter 2 at the city gives the companies below it: 1002, 1003 and 1004, but not 1001 at
        // the city's own level.
        assertThat(cids(level(3301L, 2, 2))).containsExactlyInAnyOrder(1002L, 1003L, 1004L);
        assertThat(cids(level(330101L, 3, null))).containsExactly(1003L);
    }

    @Test
    void noLoginListsCompaniesThatNeverLoggedIn() {
        // Leaves only the two companies added next.
        companyEsDao.deleteAll();
        companyEsService.batchAdd(List.of(company(1001, null, null, null, today), company(1002, null, null, null, today)),
                today, Set.of(1001L));
        SysLogSearchParam param = level(3301L, null, null);
        param.setNoLogin(true);
        // No login logs exist here, so only 1002 is listed, with a count of zero.
        List<SysLoginStat> list = sysLoginLogEsService.queryLoginNum(param, 1, 10).getList();
        assertThat(list).extracting(SysLoginStat::getCid).containsExactly(1002L);
        assertThat(list.get(0).getLoginCount()).isZero();
    }

    @Test
    void companyIdListsFromLogsAndTheDatacentre() {
        logins(1001, 1, 33L, 3301L);
        logins(1003, 1, 33L, 3301L, 330101L, 33010101L);
        assertThat(sysLoginLogEsService.getLoginedCidList(List.of(1001L, 1002L, 1003L))).containsExactlyInAnyOrder(1001L, 1003L);
        // Comes from the datacentre data, where 1005 alone is invalid.
        assertThat(sysLoginLogEsService.getInvalidCidList()).containsExactly(1005L);
        // 1003 has a street below 330101, so only 1002 is at the district's own level.
        assertThat(sysLoginLogEsService.getLevelCidList(330101L, (byte) 3)).containsExactly(1002L);
        assertThat(sysLoginLogEsService.getLevelCidList(330101L, (byte) 3)).containsExactly(1002L);
    }

    @Test
    void logsWithoutAreaAreCollectedThenFilledIn() {
        // With no area chain, both of 1006's logs have no area.
        logins(1006, 2);
        sysLoginLogEsService.addLog(log(1007, "登录", (byte) 3, (byte) 1, today));
        // 1001's log has an area, so it stays out of the collection.
        logins(1001, 1, 33L, 3301L);
        Map<Long, SysLoginStatV2> byCreator = sysLoginLogEsService.collectAreaIsNullLog().stream()
                .collect(Collectors.toMap(SysLoginStatV2::getCreateBy, s -> s));
        assertThat(byCreator).containsOnlyKeys(1006L, 1007L);
        assertThat(byCreator.get(1006L).getSystemFlag()).isEqualTo(2);
        assertThat(byCreator.get(1006L).getLoginCount()).isEqualTo(2L);

        SysArea ningbo = new SysArea();
        ningbo.setProvinceId(33L);
        ningbo.setCityId(3302L);
        // After the area is filled in for 1006's flag-2 logs, only 1007 is still without one.
        sysLoginLogEsService.updateAreaIsNullLog((byte) 2, 1006L, ningbo);
        assertThat(sysLoginLogEsService.collectAreaIsNullLog()).extracting(SysLoginStatV2::getCreateBy).containsExactly(1007L);
        assertThat(sysLoginLogEsDao.findAll()).filteredOn(doc -> doc.getCid() == 1006L)
                .allSatisfy(doc -> assertThat(doc.getCityId()).isEqualTo(3302L));
    }

    @Test
    void summaryCountsLoginsPerLastAreaLevel() {
        logins(1001, 2, 33L, 3301L);
        logins(1003, 1, 33L, 3301L, 330101L, 33010101L);
        // 1004's login is one hour before the start of today, so it falls on the previous day.
        sysLoginLogEsService.addLog(log(1004, "登录", (byte) 2, (byte) 1, DateUtil.offsetHour(DateUtil.beginOfDay(today), -1), 33L, 3301L, 330102L));
        // The year of that login, so the year's summary includes it even on the first of January.
        int year = DateUtil.year(DateUtil.offsetHour(DateUtil.beginOfDay(today), -1));

        Map<Long, Long> thisYear = sysLoginStateV2EsService.collectSummaryLoginState(2, year, 1, null, List.of(1003L)).stream()
                .collect(Collectors.toMap(SysLoginStatV2::getAreaId, SysLoginStatV2::getLoginCount));
        // Logins are counted per deepest area: 3301 has 1001's two and 330102 has 1004's one;
        // 1003, the id passed last, is not counted.
        assertThat(thisYear).containsOnly(Map.entry(3301L, 2L), Map.entry(330102L, 1L));
        List<SysLoginStatV2> todayOnly = sysLoginStateV2EsService.collectSummaryLoginState(2, 0, 1, List.of(1001L, 1003L, 1004L), null);
        // A year of 0 keeps only today's logins, so 1004's earlier one drops out and 1003 shows at
        // its street.
        assertThat(todayOnly).extracting(SysLoginStatV2::getAreaId).containsExactlyInAnyOrder(3301L, 33010101L);
        assertThat(todayOnly).allSatisfy(s -> assertThat(s.getYears()).isZero());
        assertThat(sysLoginStateV2EsService.collectSummaryLoginState(3, 0, 1, null, null)).isEmpty();
    }
}
