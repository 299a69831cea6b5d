package cn.belrilia.es.esservice;

import cn.belrilia.modules.datacentre.model.supervise.CompanySuperviseModel;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface ICompanyEsService {

    /**
     * loginedCidSet is a Set, so a duplicate id counts only once.
     */
    void batchAdd(List<CompanySuperviseModel> cList, Date collectTime, Set<Long> loginedCidSet);

    void delQuery(Date collectTime);
}
