/*
 * SSL/TLS protocol names as JSSE strings, so TLS_V1_2 gives "TLSv1.2". setContent is
 * package-private, so only code in this package can change a constant's string.
 */
package com.prireza.runtime.common.enums;

/**
 * SSL/TLS 协议名称
 */
public enum Protocol {
    TLS_V1("TLSv1"), TLS_V1_2("TLSv1.2"), TLS_V1_1("TLSv1.1"), SSL_V3("SSLv3"), SSL_V2_HELLO("SSLv2Hello");

    private String content;

    Protocol(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    void setContent(String content) {
        this.content = content;
    }
}
