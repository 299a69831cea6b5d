/*
 * Converts between SysLog entities and SysLogsDoc documents in both directions. The province,
 * city, area and street ids sit in a nested sysArea on the entity but as top-level fields on the
 * document; entity2doc flattens them and doc2entity nests them back. The list methods map each
 * element through the matching single-item method and return null, not an empty list, for null or
 * empty input.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.SysLogsDoc;
import cn.belrilia.modules.health.entity.sys.SysLog;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface SysLogConverter {

    SysLogConverter INSTANCE = Mappers.getMapper(SysLogConverter.class);

    @Mappings({
            // Each source path reads through sysArea, so these four doc fields depend on the
            // entity's sysArea value.
            @Mapping(target = "provinceId", source = "sysArea.provinceId"),
            @Mapping(target = "cityId", source = "sysArea.cityId"),
            @Mapping(target = "areaId", source = "sysArea.areaId"),
            @Mapping(target = "streetId", source = "sysArea.streetId")
    })
    SysLogsDoc entity2doc(SysLog sysLog);

    @Mappings({
            // The reverse of entity2doc: each flat doc id is written into the entity's sysArea.
            @Mapping(source = "provinceId", target = "sysArea.provinceId"),
            @Mapping(source = "cityId", target = "sysArea.cityId"),
            @Mapping(source = "areaId", target = "sysArea.areaId"),
            @Mapping(source = "streetId", target = "sysArea.streetId")
    })
    SysLog doc2entity(SysLogsDoc sysLog);



    /**
     * Converts docs to entities; entity2docs goes the other way. Both return null for null or
     * empty input.
     */
    default List<SysLog> doc2entities(List<SysLogsDoc> paras)
    {
        if (CollectionUtils.isEmpty(paras)) {
            return null;
        }
        return paras.stream().map(this::doc2entity).collect(Collectors.toList());
    }

    default List<SysLogsDoc> entity2docs(List<SysLog> paras)
    {
        if (CollectionUtils.isEmpty(paras)) {
            return null;
        }
        return paras.stream().map(this::entity2doc).collect(Collectors.toList());
    }
}
