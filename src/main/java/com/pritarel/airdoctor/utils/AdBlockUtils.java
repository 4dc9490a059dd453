/*
 * Builds two things from string-array resources: a javascript: URL that deletes page elements by
 * id, and a regular expression that tests whether a URL belongs to one of the listed legal
 * domains. The regex is built when the class loads and is built again on the first match attempt
 * if it is still empty.
 */
package com.pritarel.airdoctor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.ui.appbase.BaseApp;

import java.util.regex.Pattern;

public class AdBlockUtils
{
    private static String legalDomainRegex = "";

    static
    {
        initLegalDomainRegex();
    }

    /**
     * For each id in adBlockDiv it appends a lookup and a null-guarded removal, each with its own
     * numbered variable; an empty array yields only the javascript: prefix.
     */
    public static String getAdBlockScript(Context pContext)
    {
        String adScr = "";
        String[] divIds = pContext.getResources().getStringArray(R.array.adBlockDiv);
        adScr += "javascript:";
        for (int i = 0; i < divIds.length; i++)
        {
            adScr += "var adDiv" + i + "= document.getElementById('" + divIds[i] + "');"
                    + "if(adDiv" + i + " != null)adDiv" + i + ".parentNode.removeChild(adDiv" + i + ");";
        }
        return adScr;
    }

    private static String buildLegalDomainRegex()
    {
        String ret = null;
        String[] domains = BaseApp.getInstance().getResources().getStringArray(R.array.legal_domain);
        // An empty resource array leaves the result null, so legalDomainRegex stays null until a
        // later call builds it again.
        if (domains != null && domains.length > 0)
        {
            // The pattern accepts http or https and then any number of subdomain labels before one
            // of the entries; each entry is quoted, so its dots match only literal dots.
            StringBuffer sb = new StringBuffer("^(https|http)://([A-Za-z0-9-]+\\.)*(");
            for (String dom : domains)
            {
                if (dom != null && dom.length() > 0)
                {
                    sb.append(Pattern.quote(dom));
                    sb.append("|");
                }
            }
            // Drops the trailing | left by the loop, closes the group, and allows an optional
            // :port and an optional path, query or fragment starting with /, ? or #.
            ret = sb.substring(0, sb.length() - 1) + ")(:\\d+)?([/?#].*)?";
        }
        return ret;
    }

    public static boolean matchesLegalDomain(String url)
    {
        boolean ret = false;
        if (!TextUtils.isEmpty(url))
        {
            // Pattern.matches must fit the whole URL, so a listed domain appearing only inside a
            // path does not count.
            if (TextUtils.isEmpty(legalDomainRegex))initLegalDomainRegex();
            ret = Pattern.matches(legalDomainRegex, url);
        }

        return ret;
    }

    private static void initLegalDomainRegex()
    {
        legalDomainRegex = buildLegalDomainRegex();
    }
}
