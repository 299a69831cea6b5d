/*
 * Stores one page error log in Elasticsearch. add copies the incoming SysPageErrorLog into a
 * SysPageErrorLogDoc through conversion, assigns a Snowflake ID and saves it through the DAO. A
 * failure during saving is logged and not thrown.
 */
package cn.belrilia.es.esserviceimpl;

import cn.hutool.core.lang.Snowflake;
import cn.belrilia.common.util.loges.SysPageErrorLog;
import cn.belrilia.es.entity.SysPageErrorLogDoc;
import cn.belrilia.es.esdao.SysPageErrorLogEsDao;
import cn.belrilia.es.esservice.ISysPageErrorLogEsService;

import lombok.extern.slf4j.Slf4j;

import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Slf4j
@DubboService
@Service
public class SysPageErrorLogEsServiceImpl implements ISysPageErrorLogEsService {

    @Autowired
    SysPageErrorLogEsDao dao;

    @Autowired
    private Snowflake snowflake;

    @Override
    public void add(SysPageErrorLog sysPageErrorLog) {
        // Conversion runs outside the try, so an exception from it reaches the caller, while
        // errors from ID generation or saving are only logged.
        SysPageErrorLogDoc sysPageErrorLogDoc = this.conversion(sysPageErrorLog);
        try {
            // The ID is set here and not in conversion, so a document returned by conversion alone
            // has no ID.
            sysPageErrorLogDoc.setId(snowflake.nextId());
            dao.save(sysPageErrorLogDoc);
        } catch (Exception e) {
            log.error("保存es异常{}", e);
        }
    }

    /**
     * 将日志对象转换为ES实体
     */
    public SysPageErrorLogDoc conversion(SysPageErrorLog sysLog) {
        SysPageErrorLogDoc logDoc = new SysPageErrorLogDoc();
        logDoc.setCid(sysLog.getCid());
        logDoc.setUsername(sysLog.getUsername());
        logDoc.setFullname(sysLog.getFullname());
        logDoc.setRemoteIp(sysLog.getRemoteIp());
        logDoc.setUserAgent(sysLog.getUserAgent());
        // The source's requestUrl value is stored in the document's requestUri field.
        logDoc.setRequestUri(sysLog.getRequestUrl());
        logDoc.setRequestMethod(sysLog.getRequestMethod());
        logDoc.setParams(sysLog.getParams());
        logDoc.setLogSource(sysLog.getLogSource());
        logDoc.setOperateDate(sysLog.getOperateDate());

        // 页面错误相关属性
        logDoc.setErrorType(sysLog.getErrorType());
        logDoc.setErrorContent(sysLog.getErrorContent());
        return logDoc;
    }

}
