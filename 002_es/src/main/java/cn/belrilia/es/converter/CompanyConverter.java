/*
 * Converts CompanySuperviseModel objects into CompanyDoc objects, singly or as a list. Before each
 * mapping, beforeMapping derives isValid from the two supervise flags, and createDate is carried
 * over into loadDate. The list method delegates to entity2doc per element and returns null, not an
 * empty list, for null or empty input, so callers must check for null. CompanyConverterImpl is the
 * Spring component implementing entity2doc.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.CompanyDoc;
import cn.belrilia.modules.datacentre.model.supervise.CompanySuperviseModel;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.mapstruct.BeforeMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface CompanyConverter {
    /**
     * 定义一个静态变量来持有CompanyConverter的实例，通过Mappers.getMapper方法获取。
     */
    CompanyConverter INSTANCE = Mappers.getMapper(CompanyConverter.class);

    /**
     * 该方法为映射之前执行的方法，用于设置CompanyDoc实体类的某些属性。
     * 它在映射CompanySuperviseModel和CompanyDoc之前被调用。
     */
    @BeforeMapping
    default void beforeMapping(CompanySuperviseModel source, @MappingTarget CompanyDoc target) {
        // Objects.equals treats a null Boolean as not true. So hide=true with del=true gives true,
        // while hide=true with del=null or false gives false.
        if (Objects.equals(source.getSuperviseIsHide(), true) && Objects.equals(source.getSuperviseIsDel(), true)) {
            target.setIsValid(true);
        } else {
            target.setIsValid(false);
        }
    }

    /**
     * 该方法用于将单个的CompanySuperviseModel实体类转换为CompanyDoc实体类。
     * 在转换过程中，对属性名不同的字段进行了意思相同的映射（source表示保留来源值）。
     */
    @Mapping(target = "loadDate", source = "createDate")
    CompanyDoc entity2doc(CompanySuperviseModel para);

    /**
     * 该方法用于将多个CompanySuperviseModel实体类转换为相应的多个CompanyDoc实体类。
     * 该方法会依次调用上一个方法进行转换并返回CompanyDoc实体类列表。
     */
    default List<CompanyDoc> entity2docs(List<CompanySuperviseModel> paras) {
        // Null or empty input yields null rather than an empty list.
        if (CollectionUtils.isEmpty(paras)) {
            return null;
        }
        return paras.stream().map(this::entity2doc).collect(Collectors.toList());
    }

}
