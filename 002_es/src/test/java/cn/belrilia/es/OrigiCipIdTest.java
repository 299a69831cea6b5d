/*
 * Exercises the plaintext-ciphertext pair service and its EsEncryptService adapter. Before each
 * test the index holds four pairs: p1/c1 succeeded, p2/c2 failed, p3/c3 succeeded with its id
 * converted, and p4/c4 failed, added alone through save. The tests page by plaintext or ciphertext
 * with flag filters, delete, replace in one batch, and walk deep pages by start id.
 */
package cn.belrilia.es;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.belrilia.encrypt.spring.service.EsEncryptService;
import cn.belrilia.es.esservice.IOrigiCipIdEsService;
import cn.belrilia.es.model.OrigiCipIdModel;
import cn.belrilia.es.model.OrigiCipIdParamModel;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class OrigiCipIdTest extends EsServiceTestBase {

    @Autowired
    IOrigiCipIdEsService origiCipIdEsService;
    @Autowired
    EsEncryptService esEncryptService;

    @BeforeEach
    void storePairs() {
        // Clears the index so every test starts with exactly these four pairs.
        origiCipIdEsService.deleteAll();
        OrigiCipIdModel converted = new OrigiCipIdModel("p3", "c3", true);
        converted.setIsIdConverted(true);
        origiCipIdEsService.batchSave(List.of(new OrigiCipIdModel("p1", "c1", true), new OrigiCipIdModel("p2", "c2", false), converted));
        origiCipIdEsService.save(new OrigiCipIdModel("p4", "c4", false));
    }

    /**
     * A null list or flag leaves that filter out, which the lookups below rely on.
     */
    private static OrigiCipIdParamModel param(List<String> orgiDatas, Boolean cipSuccFlag, Boolean isIdConverted) {
        OrigiCipIdParamModel param = new OrigiCipIdParamModel();
        param.setOrgiDatas(orgiDatas);
        param.setCipSuccFlag(cipSuccFlag);
        param.setIsIdConverted(isIdConverted);
        return param;
    }

    private static List<String> plaintexts(List<OrigiCipIdModel> models) {
        return models.stream().map(OrigiCipIdModel::getOrgiData).toList();
    }

    @Test
    void lookUpByPlaintextWithItsFlags() {
        assertThat(origiCipIdEsService.count()).isEqualTo(4L);
        // Only the plaintext list filters here, so both flags are ignored.
        assertThat(origiCipIdEsService.pageByPlaintextList(param(List.of("p1", "p2"), null, null), 1, 10).getList())
                .extracting(OrigiCipIdModel::getCipData).containsExactlyInAnyOrder("c1", "c2");
        // p1 and p3 are the pairs whose encryption succeeded.
        assertThat(plaintexts(origiCipIdEsService.pageByPlaintextList(param(null, true, null), 1, 10).getList()))
                .containsExactlyInAnyOrder("p1", "p3");
        // With both switches false, only the id-converted flag filters, leaving p3.
        assertThat(plaintexts(origiCipIdEsService.pageByPlaintextList_base(param(null, null, true), 1, 10, false, false).getList()))
                .containsExactly("p3");
        // convertQuery leaves out the pairs whose id is converted already
        assertThat(plaintexts(origiCipIdEsService.pageByPlaintextList_base(param(null, true, null), 1, 10, true, true).getList()))
                .containsExactly("p1");
        // An unknown plaintext yields an empty page, not an error.
        assertThat(origiCipIdEsService.pageByPlaintextList(param(List.of("p9"), null, null), 1, 10).getList()).isEmpty();
        // Page 2 of size 3 holds one pair, yet the total counts all 4 matches.
        assertThat(origiCipIdEsService.pageByPlaintextList(null, 2, 3).getTotal()).isEqualTo(4L);
    }

    @Test
    void lookUpByCiphertext() {
        OrigiCipIdParamModel param = new OrigiCipIdParamModel();
        param.setCipDatas(List.of("c2", "c3", "c4"));
        param.setCipSuccFlag(false);
        // c3 is asked for, but its success flag is true, so the false filter keeps only p2 and p4.
        assertThat(plaintexts(origiCipIdEsService.pageByCiphertextList(param, 1, 10, true).getList()))
                .containsExactlyInAnyOrder("p2", "p4");
    }

    @Test
    void deleteOneManyAndAll() {
        origiCipIdEsService.deleteById("p1");
        // A blank id deletes nothing and throws nothing, so the count drops only from 4 to 3.
        origiCipIdEsService.deleteById(" ");
        assertThat(origiCipIdEsService.count()).isEqualTo(3L);
        // Two ids in one call bring the count to 1, leaving p4.
        origiCipIdEsService.deleteByIdList(List.of("p2", "p3"));
        assertThat(origiCipIdEsService.count()).isEqualTo(1L);
        origiCipIdEsService.deleteAll();
        assertThat(origiCipIdEsService.count()).isZero();
    }

    @Test
    void aFailedBatchSaveReachesTheCaller() {
        // the plaintext is the document's id, and Elasticsearch takes ids of up to 512 bytes
        OrigiCipIdModel tooLong = new OrigiCipIdModel("p".repeat(600), "c5", true);
        // The failure must reach the caller as a RuntimeException instead of being swallowed.
        assertThatThrownBy(() -> origiCipIdEsService.batchSave(List.of(tooLong))).isInstanceOf(RuntimeException.class);
    }

    @Test
    void batchOperationDeletesThenAdds() {
        // Deletes p1 and p2, then adds p1 with a new ciphertext; because the deletes run first,
        // the new p1 survives and only p2 is lost.
        origiCipIdEsService.executeBatchOperation(List.of("p1", "p2"), List.of(new OrigiCipIdModel("p1", "c1-new", true)));
        assertThat(origiCipIdEsService.pageByPlaintextList(null, 1, 10).getList())
                .extracting(OrigiCipIdModel::getCipData).containsExactlyInAnyOrder("c1-new", "c3", "c4");
    }

    @Test
    void deepPageGoesOnFromStartId() {
        // With no start id, the walk begins at the first id in plaintext order.
        assertThat(plaintexts(origiCipIdEsService.deepPage(null, 2))).containsExactly("p1", "p2");
        OrigiCipIdParamModel next = new OrigiCipIdParamModel();
        next.setStartId("p2");
        // startId is exclusive: p2 ended the first page, so the next one begins at p3.
        assertThat(plaintexts(origiCipIdEsService.deepPage(next, 2))).containsExactly("p3", "p4");
        next.setStartId("p4");
        // Starting after the last id gives an empty list, which marks the end.
        assertThat(origiCipIdEsService.deepPage(next, 2)).isEmpty();
        OrigiCipIdParamModel succeeded = param(null, true, null);
        succeeded.setStartId("p1");
        // The success filter still applies: after p1 only p3 succeeded, so a page of size 2 holds
        // one pair.
        assertThat(plaintexts(origiCipIdEsService.deepPage(succeeded, 2))).containsExactly("p3");
    }

    @Test
    void encryptionAdapterStoresAndFindsPairs() {
        // Expected to finish without throwing against the running index.
        esEncryptService.selfInspection();
        esEncryptService.addCiphertext("plain-9", "cipher-9");
        assertThat(esEncryptService.getCiphertext("plain-9")).isEqualTo("cipher-9");
        assertThat(esEncryptService.getPlaintext("cipher-9")).isEqualTo("plain-9");
        // A ciphertext with no stored pair gives null, not an exception.
        assertThat(esEncryptService.getPlaintext("cipher-none")).isNull();
    }
}
