/*
 * Starts the application and checks the Dubbo services it exports: every ServiceBean must be
 * exported, and their interfaces must be exactly the nine listed here.
 */
package cn.belrilia.es;

import static org.assertj.core.api.Assertions.assertThat;

import cn.belrilia.encrypt.spring.service.EsEncryptService;
import cn.belrilia.es.esservice.ICompanyEsService;
import cn.belrilia.es.esservice.IGradeV3ChangeLogEsService;
import cn.belrilia.es.esservice.IOrigiCipIdEsService;
import cn.belrilia.es.esservice.ISysLogEsService;
import cn.belrilia.es.esservice.ISysLoginLogEsService;
import cn.belrilia.es.esservice.ISysLoginStateV2EsService;
import cn.belrilia.es.esservice.ISysPageErrorLogEsService;
import cn.belrilia.es.esservice.ISysRequestLogEsService;

import org.apache.dubbo.config.spring.ServiceBean;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

class StartTest extends EsServiceTestBase {

    @Autowired
    ApplicationContext context;

    @Test
    void everyServiceIsExported() {
        // The in-any-order match fails on a missing, extra or duplicated service, so adding or
        // removing a Dubbo service means updating this list.
        assertThat(context.getBeansOfType(ServiceBean.class).values())
                .allMatch(ServiceBean::isExported)
                .extracting(ServiceBean::getInterface)
                .containsExactlyInAnyOrder(ICompanyEsService.class.getName(), IGradeV3ChangeLogEsService.class.getName(),
                        IOrigiCipIdEsService.class.getName(), ISysLogEsService.class.getName(),
                        ISysLoginLogEsService.class.getName(), ISysLoginStateV2EsService.class.getName(),
                        ISysPageErrorLogEsService.class.getName(), ISysRequestLogEsService.class.getName(),
                        EsEncryptService.class.getName());
    }
}
