/*
 * Sorts a uri into web, local file, package icon or unknown kinds by a case-insensitive prefix.
 */
package com.galvirix.qmzsmarket.imageloader;

public class UrlParser
{
    static private final String STRING_PREFIX_HTTP    = "http://";
    static private final String STRING_PREFIX_HTTPS   = "https://";
    static private final String STRING_PREFIX_FILE    = "/";
    static private final String STRING_PREFIX_PACKAGEICON = "com.";
    
    static public enum UriType
    {
        Unknown,
        Http,
        Https,
        File,
        Packgeicon
    }
    
    /**
     * A null argument, or a uri shorter than the prefix, gives false.
     */
    static private boolean regionMatches(boolean bIgnoreCase, String strUri, String strPrefix)
    {
        if(strUri == null || strPrefix == null) return false;
        return strUri.regionMatches(bIgnoreCase, 0, strPrefix, 0, strPrefix.length());
    }
    
    static public UriType GetUriType(String uri)
    {
        UriType eTypeRet;
        
        if( regionMatches(true, uri, STRING_PREFIX_HTTP) )
        {
            eTypeRet = UriType.Http;
        }
        else if( regionMatches(true, uri, STRING_PREFIX_HTTPS) )
        {
            eTypeRet = UriType.Https;
        }
        else if( regionMatches(true, uri, STRING_PREFIX_FILE) )
        {
            eTypeRet = UriType.File;
        }
        else if( regionMatches(true, uri, STRING_PREFIX_PACKAGEICON) )
        {
            eTypeRet = UriType.Packgeicon;
        }
        else
        {
            eTypeRet = UriType.Unknown;
        }
        
        return eTypeRet;
    }
}
