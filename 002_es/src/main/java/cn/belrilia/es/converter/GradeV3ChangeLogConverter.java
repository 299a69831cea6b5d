/*
 * Maps GradeV3ChangeLog entities to GradeV3ChangeLogDoc, one at a time through entity2doc or as a
 * list. The list method maps each element in order and returns null, not an empty list, for null
 * or empty input. GradeV3ChangeLogConverterImpl provides entity2doc.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.GradeV3ChangeLogDoc;
import cn.belrilia.modules.health.model.gradechangelog.GradeV3ChangeLog;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface GradeV3ChangeLogConverter {
    GradeV3ChangeLogConverter INSTANCE = Mappers.getMapper(GradeV3ChangeLogConverter.class);

    GradeV3ChangeLogDoc entity2doc(GradeV3ChangeLog para);


    default List<GradeV3ChangeLogDoc> entity2docs(List<GradeV3ChangeLog> paras)
    {
        if (CollectionUtils.isEmpty(paras)) {
            return null;
        }
        return paras.stream().map(this::entity2doc).collect(Collectors.toList());
    }
}
