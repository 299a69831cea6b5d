/*
 * Writes grade change logs to Elasticsearch, one at a time or in bulk. Each converted document
 * gets a fresh Snowflake id before saving, so every call creates new documents rather than
 * overwriting earlier ones. Storage errors are logged and swallowed instead of reaching the
 * caller.
 */
package cn.belrilia.es.esserviceimpl;

import cn.hutool.core.lang.Snowflake;
import cn.belrilia.es.converter.GradeV3ChangeLogConverter;
import cn.belrilia.es.entity.GradeV3ChangeLogDoc;
import cn.belrilia.es.esdao.GradeV3ChangeLogEsDao;
import cn.belrilia.es.esservice.IGradeV3ChangeLogEsService;
import cn.belrilia.modules.health.model.gradechangelog.GradeV3ChangeLog;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@DubboService
public class GradeV3ChangeLogEsServiceImpl implements IGradeV3ChangeLogEsService {

    @Autowired
    GradeV3ChangeLogEsDao dao;
    @Autowired
    private Snowflake snowflake;
    @Autowired
    private GradeV3ChangeLogConverter converter;

    @Override
    public void addChangeLog(GradeV3ChangeLog logs) {
        // Conversion runs outside the try, so a converter exception still propagates; only id
        // generation and the save are guarded.
        GradeV3ChangeLogDoc changeLogDoc = converter.entity2doc(logs);
        try {
            changeLogDoc.setId(snowflake.nextId());
            dao.save(changeLogDoc);
        } catch (Exception e) {
            log.error("保存es异常{}", e);
        }
    }

    @Override
    public void batchAddChangeLog(List<GradeV3ChangeLog> logsList) {

        List<GradeV3ChangeLogDoc> changeLogDocs = converter.entity2docs(logsList);
        try {
            // A null or empty converted list returns before any id is drawn or any request is
            // sent.
            if (CollectionUtils.isEmpty(changeLogDocs)) {
                return;
            }
            for (GradeV3ChangeLogDoc gradeV3ChangeLogDoc : changeLogDocs) {
                gradeV3ChangeLogDoc.setId(snowflake.nextId());
            }
            dao.saveAll(changeLogDocs);

        } catch (Exception e) {
            log.error("保存es异常{}", e);
        }
    }
}
