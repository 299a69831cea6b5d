/*
 * Writes four operation logs through the log service and checks pageListByAreaId: invalid logs
 * left out, newest first, and filtering by area, keyword, source and type; getById must rebuild
 * the nested SysArea.
 */
package cn.belrilia.es;

import static org.assertj.core.api.Assertions.assertThat;

import cn.belrilia.es.esdao.SysLogEsDao;
import cn.belrilia.es.esservice.ISysLogEsService;
import cn.belrilia.modules.health.entity.sys.SysArea;
import cn.belrilia.modules.health.entity.sys.SysLog;
import cn.belrilia.modules.health.model.syslog.SysLogSearchParam;
import cn.hutool.core.date.DateUtil;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SysLogTest extends EsServiceTestBase {

    @Autowired
    ISysLogEsService sysLogEsService;
    @Autowired
    SysLogEsDao sysLogEsDao;

    /**
     * Area values go province, city, area, street; missing ones stay null, and with none the log
     * has no SysArea. createBy repeats the cid.
     */
    static SysLog log(long cid, String title, Byte logSource, Byte type, Date createDate, Long... area) {
        SysLog log = new SysLog();
        log.setCid(cid);
        log.setCompanyName("单位" + cid);
        log.setUsername("user" + cid);
        log.setTitle(title);
        log.setIsValid(true);
        log.setLogSource(logSource);
        log.setType(type);
        log.setCreateBy(cid);
        log.setCreateDate(createDate);
        if (area.length > 0) {
            SysArea sysArea = new SysArea();
            sysArea.setProvinceId(area[0]);
            sysArea.setCityId(area.length > 1 ? area[1] : null);
            sysArea.setAreaId(area.length > 2 ? area[2] : null);
            sysArea.setStreetId(area.length > 3 ? area[3] : null);
            log.setSysArea(sysArea);
        }
        return log;
    }

    /**
     * Takes the first page of 10, enough for the four logs.
     */
    private List<Long> cids(SysLogSearchParam param) {
        return sysLogEsService.pageListByAreaId(param, 1, 10).getList().stream().map(SysLog::getCid).toList();
    }

    @Test
    void operationLogsAreStoredAndFilteredNewestFirst() {
        // Clears the index so only these four logs are searched.
        sysLogEsDao.deleteAll();
        Date now = new Date();
        // Logs 1 to 3 are three, two and one hours old; log 4 is the newest but invalid.
        sysLogEsService.addLog(log(1, "新增用户", (byte) 1, (byte) 1, DateUtil.offsetHour(now, -3), 33L, 3301L));
        sysLogEsService.addLog(log(2, "删除用户", (byte) 2, (byte) 1, DateUtil.offsetHour(now, -2), 33L, 3301L, 330101L, 33010101L));
        sysLogEsService.addLog(log(3, "新增角色", (byte) 1, (byte) 2, DateUtil.offsetHour(now, -1), 33L, 3302L));
        SysLog invalid = log(4, "新增用户", (byte) 1, (byte) 1, now, 33L, 3301L);
        invalid.setIsValid(false);
        sysLogEsService.addLog(invalid);

        // Empty filters give all valid logs newest first, 3, 2, 1; log 4 is left out.
        assertThat(cids(new SysLogSearchParam())).containsExactly(3L, 2L, 1L);
        SysLogSearchParam byArea = new SysLogSearchParam();
        byArea.setAreaId(33010101L);
        // A street id selects log 2, the only one with street 33010101.
        assertThat(cids(byArea)).containsExactly(2L);
        byArea.setAreaId(3301L);
        // City 3301 selects logs 2 and 1; log 3 is in city 3302.
        assertThat(cids(byArea)).containsExactly(2L, 1L);
        SysLogSearchParam byKey = new SysLogSearchParam();
        byKey.setSearchKey("新增");
        // 新增 matches the titles of logs 1 and 3; log 4's title matches too, but that log is
        // invalid.
        assertThat(cids(byKey)).containsExactly(3L, 1L);
        byKey.setSearchKey("user2");
        // The keyword also searches usernames: user2 finds log 2.
        assertThat(cids(byKey)).containsExactly(2L);
        SysLogSearchParam bySourceAndType = new SysLogSearchParam();
        bySourceAndType.setLogSource(1);
        bySourceAndType.setType((byte) 1);
        // Source 1 with type 1 leaves log 1, since log 2 has source 2 and log 3 type 2.
        assertThat(cids(bySourceAndType)).containsExactly(1L);
        byKey.setSearchKey("没有");
        // A keyword with no match gives a total of zero.
        assertThat(sysLogEsService.pageListByAreaId(byKey, 1, 10).getTotal()).isZero();

        // byArea still holds city 3301, so the first hit is log 2, the newer of the two.
        SysLog stored = sysLogEsService.pageListByAreaId(byArea, 1, 10).getList().get(0);
        SysLog byId = sysLogEsService.getById(stored.getId());
        assertThat(byId.getTitle()).isEqualTo("删除用户");
        // getById returns the nested SysArea, down to the street id.
        assertThat(byId.getSysArea().getStreetId()).isEqualTo(33010101L);
    }
}
