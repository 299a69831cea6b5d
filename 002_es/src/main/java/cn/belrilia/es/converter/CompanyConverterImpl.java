package cn.belrilia.es.converter;

import cn.belrilia.es.entity.CompanyDoc;
import cn.belrilia.modules.datacentre.model.supervise.CompanySuperviseModel;

import org.springframework.stereotype.Component;

@Component
public class CompanyConverterImpl implements CompanyConverter {

    @Override
    public CompanyDoc entity2doc(CompanySuperviseModel entitys) {
        // A null source maps to null, so entity2docs can return null entries for null elements.
        if (entitys == null) {
            return null;
        }

        CompanyDoc companyDoc = new CompanyDoc();

        beforeMapping(entitys, companyDoc);
        // loadDate takes createDate, per the @Mapping on the interface.
        companyDoc.setLoadDate(entitys.getCreateDate());
        companyDoc.setId(entitys.getId());
        companyDoc.setName(entitys.getName());
        companyDoc.setProvinceId(entitys.getProvinceId());
        companyDoc.setCityId(entitys.getCityId());
        companyDoc.setAreaId(entitys.getAreaId());
        companyDoc.setStreetId(entitys.getStreetId());
        companyDoc.setIsValid(entitys.getIsValid());

        return companyDoc;
    }
}
