/*
 * Declares the conversion contract between SysLog entities and SysLoginLogsDoc documents. The
 * @Mapping entries flatten the nested sysArea's four region ids into top-level document fields and
 * nest them again on the way back. The default list methods apply the single-item mappers element
 * by element.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.SysLoginLogsDoc;
import cn.belrilia.modules.health.entity.sys.SysLog;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface SysLoginLogConverter {

    /**
     * Mappers.getMapper gives code outside Spring an instance of the implementing class. Callers
     * that inject the Spring bean get a separate instance of the same field-less implementation.
     */
    SysLoginLogConverter INSTANCE = Mappers.getMapper(SysLoginLogConverter.class);

    @Mappings({
            @Mapping(target = "provinceId", source = "sysArea.provinceId"),
            @Mapping(target = "cityId", source = "sysArea.cityId"),
            @Mapping(target = "areaId", source = "sysArea.areaId"),
            @Mapping(target = "streetId", source = "sysArea.streetId")
    })
    SysLoginLogsDoc entity2doc(SysLog para);

    @Mappings({
            @Mapping(source = "provinceId", target = "sysArea.provinceId"),
            @Mapping(source = "cityId", target = "sysArea.cityId"),
            @Mapping(source = "areaId", target = "sysArea.areaId"),
            @Mapping(source = "streetId", target = "sysArea.streetId")
    })
    SysLog doc2entity(SysLoginLogsDoc para);

    /**
     * A null or empty list gives null, not an empty list, so callers must check for null. Null
     * elements inside a non-empty list map to null entries.
     */
    default List<SysLog> doc2entities(List<SysLoginLogsDoc> paras) {
        if (CollectionUtils.isEmpty(paras)) {
            return null;
        }
        return paras.stream().map(this::doc2entity).collect(Collectors.toList());
    }

    default List<SysLoginLogsDoc> entity2docs(List<SysLog> paras) {
        if (CollectionUtils.isEmpty(paras)) {
            return null;
        }
        return paras.stream().map(this::entity2doc).collect(Collectors.toList());
    }

}
