/*
 * Maps ciphertexts to plaintexts and back, and stores new pairs through addCiphertext.
 */
package cn.belrilia.encrypt.spring.service;

/**
 * 明文与密文对应关系的存取服务
 */
public interface EsEncryptService {

    void selfInspection();

    String getPlaintext(String ciphertext);

    String getCiphertext(String plaintextSM4);

    void addCiphertext(String plaintextSM4, String ciphertext);
}
