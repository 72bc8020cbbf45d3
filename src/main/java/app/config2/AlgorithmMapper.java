/*
 * Static lookups that turn algorithm name strings into numeric IDs, or into family, key and hash
 * names. Matching is exact and case-sensitive, and unlisted names give null from the String
 * methods and 0 from the int methods. The equals-based methods also return null or 0 for a null
 * argument, but getSymmetricId and getAlgorithmId switch on the String and so throw
 * NullPointerException on null.
 */
package app.config2;

/**
 * 算法映射，将算法名称转为算法ID或算法族名称
 */
public class AlgorithmMapper {
    /** 返回非对称算法名称，根据非对称加密模式取值(RSA SM2 THRESHOLD) */
    public static String getAsymmetricName(String algoType) {
        if ("RSA".equals(algoType)) {
            return "RSA";
        }
        // All three SM2 variants collapse to "SM2" here, while getAlgorithmId gives each of them
        // its own ID.
        if ("SM2_1".equals(algoType) || "SM2_2".equals(algoType) || "SM2_3".equals(algoType)) {
            return "SM2";
        }
        if ("THRESHOLD".equals(algoType)) {
            return "THRESHOLD";
        }
        return null;
    }

    /** 返回对称算法ID */
    public static int getSymmetricId(String algoType) {
        // Each ID is a family base ORed with a mode bit: AES 0x1000, DES 0x2000, 3DES 0x4000, SM4
        // 0x0400, and ECB 0x01, CBC 0x02, CFB 0x04, OFB 0x08, MAC 0x10; for example SM4_CBC is
        // 0x0400 | 0x02 = 0x0402.
        switch (algoType) {
            // AES
            case "AES_ECB":
                return 0x1001;
            case "AES_CBC":
                return 0x1002;
            case "AES_CFB":
                return 0x1004;
            case "AES_OFB":
                return 0x1008;
            case "AES_MAC":
                return 0x1010;
            // DES
            case "DES_ECB":
                return 0x2001;
            case "DES_CBC":
                return 0x2002;
            case "DES_CFB":
                return 0x2004;
            case "DES_OFB":
                return 0x2008;
            case "DES_MAC":
                return 0x2010;
            // 3DES
            case "3DES_ECB":
                return 0x4001;
            case "3DES_CBC":
                return 0x4002;
            case "3DES_CFB":
                return 0x4004;
            case "3DES_OFB":
                return 0x4008;
            case "3DES_MAC":
                return 0x4010;
            // SM4
            case "SM4_ECB":
                return 0x0401;
            case "SM4_CBC":
                return 0x0402;
            case "SM4_CFB":
                return 0x0404;
            case "SM4_OFB":
                return 0x0408;
            case "SM4_MAC":
                return 0x0410;
            default:
                // Any name outside the twenty listed, including a lowercase spelling such as
                // "aes_ecb", ends here with 0.
                return 0;
        }
    }

    public static String getSymmetricFamily(String algoType) {
        // AES
        if ("AES_ECB".equals(algoType)) {
            // Accepts the same twenty names as getSymmetricId and returns the part before the
            // underscore, e.g. "3DES_MAC" gives "3DES"; any other input, null included, falls
            // through to null.
            return "AES";
        }
        if ("AES_CBC".equals(algoType)) {
            return "AES";
        }
        if ("AES_CFB".equals(algoType)) {
            return "AES";
        }
        if ("AES_OFB".equals(algoType)) {
            return "AES";
        }
        if ("AES_MAC".equals(algoType)) {
            return "AES";
        }
        // DES
        if ("DES_ECB".equals(algoType)) {
            return "DES";
        }
        if ("DES_CBC".equals(algoType)) {
            return "DES";
        }
        if ("DES_CFB".equals(algoType)) {
            return "DES";
        }
        if ("DES_OFB".equals(algoType)) {
            return "DES";
        }
        if ("DES_MAC".equals(algoType)) {
            return "DES";
        }
        // 3DES
        if ("3DES_ECB".equals(algoType)) {
            return "3DES";
        }
        if ("3DES_CBC".equals(algoType)) {
            return "3DES";
        }
        if ("3DES_CFB".equals(algoType)) {
            return "3DES";
        }
        if ("3DES_OFB".equals(algoType)) {
            return "3DES";
        }
        if ("3DES_MAC".equals(algoType)) {
            return "3DES";
        }
        // SM4
        if ("SM4_ECB".equals(algoType)) {
            return "SM4";
        }
        if ("SM4_CBC".equals(algoType)) {
            return "SM4";
        }
        if ("SM4_CFB".equals(algoType)) {
            return "SM4";
        }
        if ("SM4_OFB".equals(algoType)) {
            return "SM4";
        }
        if ("SM4_MAC".equals(algoType)) {
            return "SM4";
        }
        return null;
    }

    /** 返回非对称算法ID */
    public static int getAlgorithmId(String type) {
        switch (type) {
            // RSA
            case "RSA":
                return 0x10000;
            case "SM2_1":
                // The three SM2 variants share the 0x20000 base and differ only by 0x100, 0x200 or
                // 0x400 added to it.
                return 0x20100;
            case "SM2_2":
                return 0x20200;
            case "SM2_3":
                return 0x20400;
            case "THRESHOLD":
                return 0x30100;
            default:
                // Unlisted types, including lowercase spellings, give 0.
                return 0;
        }
    }

    /** 根据签名算法类型返回密钥算法类型，例如SM3_RSA返回RSA */
    public static String getSignatureKeyType(String hashType) {
        // SM3 RSA
        if ("SM3_RSA".equals(hashType)) {
            return "RSA";
        }
        // SHA1 RSA
        if ("SHA1_RSA".equals(hashType)) {
            return "RSA";
        }
        // SHA256 RSA
        if ("SHA256_RSA".equals(hashType)) {
            return "RSA";
        }
        // SM3 SM2
        if ("SM3_SM2".equals(hashType)) {
            return "SM2";
        }
        // "SM2_1" is the only asymmetric mode name accepted here; getHashId and getHashName have
        // no entry for it, so for "SM2_1" they return 0 and null.
        if ("SM2_1".equals(hashType)) {
            return "SM2";
        }
        // SM3 THRESHOLD
        if ("SM3_THRESHOLD".equals(hashType)) {
            return "THRESHOLD";
        }
        return null;
    }

    /**
     * Every SM3 signature type gives 1, SHA1_RSA gives 2, SHA256_RSA gives 4, and anything else,
     * null included, gives 0.
     */
    public static int getHashId(String hashType) {
        // SM3 RSA
        if ("SM3_RSA".equals(hashType)) {
            return 1;
        }
        // SM3 SM2
        if ("SM3_SM2".equals(hashType)) {
            return 1;
        }
        // SM3 THRESHOLD
        if ("SM3_THRESHOLD".equals(hashType)) {
            return 1;
        }
        // SHA1 RSA
        if ("SHA1_RSA".equals(hashType)) {
            return 2;
        }
        // SHA256 RSA
        if ("SHA256_RSA".equals(hashType)) {
            return 4;
        }
        return 0;
    }

    /** 对于做hash运算时，要转成java规范的字符标识如SM3，SHA1，SHA256等 */
    public static String getHashName(String hashType) {
        // Covers the same five signature types as getHashId; for example "SHA256_RSA" gives
        // "SHA256", and any other name gives null.
        if ("SM3_RSA".equals(hashType)) {
            return "SM3";
        }
        // SM3 SM2
        if ("SM3_SM2".equals(hashType)) {
            return "SM3";
        }
        // SM3 THRESHOLD
        if ("SM3_THRESHOLD".equals(hashType)) {
            return "SM3";
        }
        // SHA1 RSA
        if ("SHA1_RSA".equals(hashType)) {
            return "SHA1";
        }
        // SHA256 RSA
        if ("SHA256_RSA".equals(hashType)) {
            return "SHA256";
        }
        return null;
    }
}
