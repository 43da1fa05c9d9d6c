/*
 * Pulls tracking values for one page URL out of two sources. Cookies that the WebView
 * CookieManager holds for that URL are read once, in the constructor. Query parameters of the
 * parsed URI are read on each getter call. Cookie-derived fields stay null when a cookie is
 * missing or parsing fails. Query getters return null for a missing parameter, except revenue,
 * which falls back to 0.0.
 */
package com.jalvatro.analytics;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.jalvatro.Utils;
import com.jalvatro.utils.user.log.VLog;

import java.net.HttpCookie;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class ParserURL {

    private Uri uri;

    private String mLG_SUP, mLG_CU_AID, mVipSummaryVar;


    private static class SiteCookie {
        private static final String LG_SUP = "LG_SUP";
        private static final String LG_CU_AID = "LG_CU_AID";
        private static final String LG_CU_INF = "LG_CU_INF";
    }

    ParserURL(String url) {
        mLG_SUP = mLG_CU_AID = null;

        // An empty or null url leaves uri null, so every query getter returns null and revenue is
        // 0.0.
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }

        initValues(url);
    }

    private void initValues(String url) {
        try {
            CookieManager.getInstance()
                    .setAcceptCookie(true);
            List<HttpCookie> cookies = null;

            String strCookies = CookieManager.getInstance().getCookie(url);
            if (strCookies != null) {
                // The cookie string is split on ';' and then on '='. For "a=1; LG_SUP=x" this
                // gives cookies a and LG_SUP, because HttpCookie trims the leading space from
                // names. A value containing '=' keeps only the text before its first '=', and
                // entries with no value are dropped.
                StringTokenizer stringTokenizer = new StringTokenizer(strCookies, ";");
                cookies = new LinkedList<>();
                while (stringTokenizer.hasMoreTokens()) {
                    String cookie = stringTokenizer.nextToken();
                    String[] cookieName_Value = cookie.split("=");
                    if (cookieName_Value.length > 1) {
                        cookies.add(new HttpCookie(cookieName_Value[0], cookieName_Value[1]));
                    }
                }
            }

            if (cookies != null && cookies.size() != 0) {
                mLG_SUP = Utils.getCookieValue(SiteCookie.LG_SUP, cookies);
                mLG_CU_AID = Utils.getCookieValue(SiteCookie.LG_CU_AID, cookies);
            }

            // LG_CU_INF is a '|'-separated record, and limit -1 keeps trailing empty fields so
            // positions stay fixed. For a|b|c|d|e|f|g|h|i|j the summary is b:i:j, after which
            // double quotes are removed. A record with fewer than ten fields throws, and the catch
            // below leaves the summary null.
            if (cookies != null && cookies.size() != 0
                    && Utils.getCookieValue(SiteCookie.LG_CU_INF, cookies) != null) {
                String[] lgCuInfFields = Utils.getCookieValue(SiteCookie.LG_CU_INF, cookies)
                        .split("\\|", -1);
                mVipSummaryVar = lgCuInfFields[1] + ":" + lgCuInfFields[8] + ":" + lgCuInfFields[9];
                mVipSummaryVar = mVipSummaryVar.replace("\"", "");
            } else {
                VLog.i(getClass(), "Cookie error");
            }
        } catch (Exception e) {
            // Any failure stops parsing where it happened, and fields already set keep their
            // values.
            VLog.e(getClass(), "Cant parse url : " + url, e);
        }
    }

    /************* Getters of cookie and query params *************/

    String getLG_SUP() {
        return mLG_SUP;
    }

    String getLG_CU_AID() {
        return mLG_CU_AID;
    }

    String getVipSummaryVar() {
        return mVipSummaryVar;
    }

    double getRevenueVar() {
        String rev = getValueByName("amount_local");
        // A missing amount_local makes Double.valueOf(null) throw, so the result stays 0.0. A
        // value of "12.50" gives 12.5.
        double res = Integer.valueOf(0).doubleValue();
        try {
            res = Double.valueOf(getValueByName("amount_local"));
        }
        catch (Exception e) {
            VLog.e(getClass(), "Cant convert revenue: " + rev, e);
            VLog.e(getClass(), "Set default(error) revenue: " + res);
        }

        return res;
    }

    String getCurrencyCodeVar() {
        return getValueByName("amount_currency");
    }

    String getDepositRefIdVar() {
        return getValueByName("payment_ref");
    }

    String getDepTypeVar() {
        return getValueByName("dep_type");
    }

    String getPaymentSortVar() {
        return getValueByName("payment_sort");
    }

    private String getValueByName(final String name) {
        String decode = null;
        try {
            // getQueryParameter gives the decoded value, or null for a missing parameter; a null
            // uri throws NullPointerException, which becomes null.
            decode = uri.getQueryParameter(name);
        } catch (NullPointerException e) {
            VLog.e(getClass(), "Error while getting " + name, e);
        }
        return decode;
    }
}
