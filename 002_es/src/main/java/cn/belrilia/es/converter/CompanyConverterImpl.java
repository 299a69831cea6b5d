/*
 * Implements CompanyConverter.entity2doc by hand. It returns null for null input; otherwise it
 * runs beforeMapping on a new CompanyDoc, then copies createDate into loadDate along with the id,
 * name, region ids and isValid.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.CompanyDoc;
import cn.belrilia.modules.datacentre.model.supervise.CompanySuperviseModel;

import org.springframework.stereotype.Component;

@Component
public class CompanyConverterImpl implements CompanyConverter {

    @Override
    public CompanyDoc entity2doc(CompanySuperviseModel para) {
        if (para == null) {
            return null;
        }

        CompanyDoc companyDoc = new CompanyDoc();

        // Must run before the copies below; any field it sets that is copied later is overwritten.
        beforeMapping(para, companyDoc);
        companyDoc.setLoadDate(para.getCreateDate());
        companyDoc.setId(para.getId());
        companyDoc.setName(para.getName());
        companyDoc.setProvinceId(para.getProvinceId());
        companyDoc.setCityId(para.getCityId());
        companyDoc.setAreaId(para.getAreaId());
        companyDoc.setStreetId(para.getStreetId());
        // Runs after beforeMapping, so the stored isValid is the source's own value, replacing the
        // one derived from the supervise flags.
        companyDoc.setIsValid(para.getIsValid());

        return companyDoc;
    }
}
