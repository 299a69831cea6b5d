package cn.belrilia.es.esservice;

import cn.belrilia.es.model.OrigiCipIdModel;
import cn.belrilia.es.model.OrigiCipIdParamModel;

import com.github.pagehelper.PageInfo;

import java.util.List;

public interface IOrigiCipIdEsService {

    void save(OrigiCipIdModel origiCipIdModel);

    void batchSave(List<OrigiCipIdModel> origiCipIdModels);

    PageInfo<OrigiCipIdModel> pageByPlaintextList(OrigiCipIdParamModel paramModel, int pageNum, int pageSize);

    /**
     * retry and convertQuery are boxed Booleans, so null is a third value besides true and false.
     */
    PageInfo<OrigiCipIdModel> pageByPlaintextList_base(OrigiCipIdParamModel paramModel, int pageNum, int pageSize, Boolean retry, Boolean convertQuery);

    /**
     * Unlike the _base variant, this takes only the retry flag and no convertQuery.
     */
    PageInfo<OrigiCipIdModel> pageByCiphertextList(OrigiCipIdParamModel paramModel, int pageNum, int pageSize, Boolean retry);

    Long count();

    void deleteById(String id);

    void deleteByIdList(List<String> ids);

    void deleteAll();

    // 执行批量操作：删除数据、添加数据
    void executeBatchOperation(List<String> deleteIds, List<OrigiCipIdModel> addDatas);

    // 深度分页查询数据
    List<OrigiCipIdModel> deepPage(OrigiCipIdParamModel paramModel, int pageSize);
}
