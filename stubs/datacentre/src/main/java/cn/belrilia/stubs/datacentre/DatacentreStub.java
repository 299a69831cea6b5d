/*
 * STAND-IN for the datacentre program's Dubbo service ICompanyProvideBySuperviseService (version
 * 1.0.0), another program of the wider system. It reads its companies (CompanySuperviseModel
 * records) from a JSON file, by default stubs/datacentre/companies.json, and exports the service
 * over triple on loopback, with no registry.
 * Run: java -cp 'target/classes:target/lib/*' cn.belrilia.stubs.datacentre.DatacentreStub [file] [port]
 */
package cn.belrilia.stubs.datacentre;

import cn.belrilia.modules.datacentre.model.CompanyBaseInfoModel;
import cn.belrilia.modules.datacentre.model.supervise.CompanySuperviseModel;
import cn.belrilia.modules.datacentre.provider.ICompanyProvideBySuperviseService;
import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONUtil;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.dubbo.config.ProtocolConfig;
import org.apache.dubbo.config.RegistryConfig;
import org.apache.dubbo.config.ServiceConfig;
import org.apache.dubbo.config.bootstrap.DubboBootstrap;

public class DatacentreStub implements ICompanyProvideBySuperviseService {

    private final List<CompanySuperviseModel> companies;

    public DatacentreStub(List<CompanySuperviseModel> companies) {
        this.companies = companies;
    }

    @Override
    public List<CompanySuperviseModel> listInvalidCid() {
        return companies.stream().filter(c -> Objects.equals(c.getIsValid(), false)).collect(Collectors.toList());
    }

    /**
     * The companies at the organisation's own level: at level 2 the city is theirs and no district
     * below it, at level 3 the district and no street.
     */
    @Override
    public List<Long> listCityLevelCid(Long orgAreaId, Byte orgLevel) {
        return companies.stream()
                .filter(c -> Objects.equals(orgLevel, (byte) 2) ? Objects.equals(c.getCityId(), orgAreaId) && none(c.getAreaId())
                        : Objects.equals(orgLevel, (byte) 3) && Objects.equals(c.getAreaId(), orgAreaId) && none(c.getStreetId()))
                .map(CompanyBaseInfoModel::getId)
                .collect(Collectors.toList());
    }

    private static boolean none(Long areaId) {
        return areaId == null || areaId == 0L;
    }

    public static void main(String[] args) {
        String file = args.length > 0 ? args[0] : "stubs/datacentre/companies.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 50052;
        List<CompanySuperviseModel> companies = JSONUtil.toList(FileUtil.readUtf8String(new File(file)), CompanySuperviseModel.class);

        ServiceConfig<ICompanyProvideBySuperviseService> service = new ServiceConfig<>();
        service.setInterface(ICompanyProvideBySuperviseService.class);
        service.setRef(new DatacentreStub(companies));
        service.setVersion("1.0.0");
        ProtocolConfig protocol = new ProtocolConfig("tri", port);
        protocol.setHost("127.0.0.1");
        DubboBootstrap.getInstance()
                .application("datacentre-stub")
                .registry(new RegistryConfig(RegistryConfig.NO_AVAILABLE))
                .protocol(protocol)
                .service(service)
                .start()
                .await();
    }
}
