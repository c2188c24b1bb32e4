/*
 * Static getters that each return one fixed string, mostly service endpoints, with no state or
 * parameters, so every call yields the same value.
 */
package com.zennolor.avc.diga.main.util;

/** URL Constants. **/
public class UrlConstants {
    /** デモ **/
    public static String getDemoUrl() {
        return "https://guide.service.example/dc/rvs/DESC/html/demo.html?param=1";
    }

    /** 使い方ガイド **/
    public static String getTutorialUrl() {
        return "https://guide.service.example/dc/rvs/DESC/html/tutorial.html?param=1";
    }

    /** ログアップ **/
    public static String getRvLogUpUrl() {
        // getRvLogUpUrl and getRvLogUpOsUrl share a comment but return different hosts.
        return "https://app1.upload.example/";
    }

    /** ログアップ **/
    public static String getRvLogUpOsUrl() {
        return "https://app2.upload.example/";
    }

    public static String getRecUrl() {
        return "https://media.vendor.example/";
    }

    /**
     * Returns the portal root; the register, demo, FAQ, learn-more and restore getters use that
     * same host with fixed paths.
     */
    public static String getHomeCloudUrl() {
        return "https://www.portal.example/";
    }

    /** for User registration. **/
    public static String getRegisterUrl() {
        return "https://www.portal.example/pmc/register";
    }

    /** デモ **/
    public static String getPmcDemoUrl() {
        return "https://www.portal.example/pmc/demo";
    }

    /** FAQ **/
    public static String getFaqRvRestUrl() {
        return "https://www.portal.example/pmc/faq_rvrest";
    }

    /** FAQ p2p **/
    public static String getFaqP2pErrorUrl() {
        return "https://www.portal.example/pmc/faq_p2perror";
    }

    public static String getPmcLearnMoreUrl() {
        return "https://www.portal.example/pmc/learnmore";
    }

    /**
     * Returns a plain name rather than an endpoint.
     */
    public static String getProductName() {
        return "PRODUCT";
    }

    public static String getRestoreUrl() {
        return "https://www.portal.example/pmc/restore";
    }

    /**
     * Root of the host that the demo and tutorial getters also use.
     */
    public static String getRvBaseUrl() {
        return "https://guide.service.example/";
    }

    /**
     * Uses plain HTTP, unlike most other getters here.
     */
    public static String getSupportUrl() {
        return "http://support.vendor.example/support/global/cs/av/mediacenter/";
    }

    /**
     * Both check endpoints use plain HTTP; getNatCheck1HttpsUrl gives the HTTPS form of the first
     * host.
     */
    public static String getNatCheck1Url() {
        return "http://probe1.service.example";
    }

    public static String getNatCheck2Url() {
        return "http://probe2.service.example";
    }

    public static String getNatCheck1HttpsUrl() {
        return "https://probe1.service.example";
    }

}
