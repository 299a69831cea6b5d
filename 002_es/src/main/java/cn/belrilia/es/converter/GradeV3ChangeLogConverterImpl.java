/*
 * Implements GradeV3ChangeLogConverter.entity2doc. It returns null for null input; otherwise it
 * copies id, cid, gradeChange, gradeRecChange and createDate into a new doc. Any other doc fields
 * keep their defaults.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.GradeV3ChangeLogDoc;
import cn.belrilia.modules.health.model.gradechangelog.GradeV3ChangeLog;

import org.springframework.stereotype.Component;

@Component
public class GradeV3ChangeLogConverterImpl implements GradeV3ChangeLogConverter {

    @Override
    public GradeV3ChangeLogDoc entity2doc(GradeV3ChangeLog para) {
        if ( para == null ) {
            return null;
        }

        GradeV3ChangeLogDoc gradeV3ChangeLogDoc = new GradeV3ChangeLogDoc();
        gradeV3ChangeLogDoc.setId( para.getId() );
        gradeV3ChangeLogDoc.setCid( para.getCid() );
        gradeV3ChangeLogDoc.setGradeChange( para.getGradeChange() );
        gradeV3ChangeLogDoc.setGradeRecChange( para.getGradeRecChange() );
        gradeV3ChangeLogDoc.setCreateDate( para.getCreateDate() );
        return gradeV3ChangeLogDoc;
    }
}
