/*
 * Converts between OrigiCipIdModel and OrigiCipIdDoc in both directions. The list method covers
 * only model-to-doc, maps each element through entity2doc, and returns null for null or empty
 * input. OrigiCipIdConverterImpl supplies both single-item methods.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.OrigiCipIdDoc;
import cn.belrilia.es.model.OrigiCipIdModel;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface OrigiCipIdConverter {
    OrigiCipIdConverter INSTANCE = Mappers.getMapper(OrigiCipIdConverter.class);

    OrigiCipIdDoc entity2doc(OrigiCipIdModel para);

    OrigiCipIdModel doc2model(OrigiCipIdDoc para);


    default List<OrigiCipIdDoc> entity2docs(List<OrigiCipIdModel> paras)
    {
        if (CollectionUtils.isEmpty(paras)) {
            return null;
        }
        return paras.stream().map(this::entity2doc).collect(Collectors.toList());
    }
}
