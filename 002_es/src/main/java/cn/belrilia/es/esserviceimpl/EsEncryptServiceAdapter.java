/*
 * Implements EsEncryptService by mapping plaintext and ciphertext pairs onto the
 * IOrigiCipIdEsService Dubbo service. Lookups in either direction wrap the single value in a
 * one-element list, fetch page 1 with size 1, and return the matching field of the first hit or
 * null; addCiphertext stores one new pair. The class is itself exported as a Dubbo service in
 * group esAdapter.
 */
package cn.belrilia.es.esserviceimpl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.belrilia.encrypt.spring.service.EsEncryptService;
import cn.belrilia.es.esservice.IOrigiCipIdEsService;
import cn.belrilia.es.model.OrigiCipIdModel;
import cn.belrilia.es.model.OrigiCipIdParamModel;

import com.github.pagehelper.PageInfo;

import java.util.List;

import org.apache.dubbo.config.annotation.DubboReference;
import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.stereotype.Service;

/**
 * ElasticSearch - 适配器
 */
@DubboService(group = "esAdapter")
@Service
public class EsEncryptServiceAdapter implements EsEncryptService {

    @DubboReference
    private IOrigiCipIdEsService origiCipIdEsService;

    @Override
    public void selfInspection() {
        // Runs a one-row plaintext page query with no parameter model and discards the result, so
        // only an exception thrown by the call shows up as a failed check.
        origiCipIdEsService.pageByPlaintextList(null, 1, 1);
    }

    @Override
    public String getPlaintext(String ciphertext) {
        OrigiCipIdParamModel esParam = new OrigiCipIdParamModel();
        esParam.setCipDatas(ListUtil.toList(ciphertext));

        PageInfo<OrigiCipIdModel> esPage = origiCipIdEsService.pageByCiphertextList(esParam, 1, 1, Boolean.FALSE);
        List<OrigiCipIdModel> esList = esPage.getList();
        // With page size 1 at most one match is read; if several documents share the ciphertext,
        // whichever the service returns first wins.
        return CollUtil.isEmpty(esList) ? null : esList.get(0).getOrgiData();
    }

    @Override
    public String getCiphertext(String plaintextSM4) {
        OrigiCipIdParamModel esParam = new OrigiCipIdParamModel();
        esParam.setOrgiDatas(ListUtil.toList(plaintextSM4));

        // Uses the _base variant with both flags false, unlike the single-flag call in
        // getPlaintext.
        PageInfo<OrigiCipIdModel> esPage = origiCipIdEsService.pageByPlaintextList_base(esParam, 1, 1, Boolean.FALSE, Boolean.FALSE);
        List<OrigiCipIdModel> esList = esPage.getList();
        return CollUtil.isEmpty(esList) ? null : esList.get(0).getCipData();
    }

    @Override
    public void addCiphertext(String plaintextSM4, String ciphertext) {
        OrigiCipIdModel esModel = new OrigiCipIdModel();
        esModel.setOrgiData(plaintextSM4);
        esModel.setCipData(ciphertext);

        origiCipIdEsService.batchSave(ListUtil.toList(esModel));
    }
}
