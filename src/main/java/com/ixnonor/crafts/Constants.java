package com.ixnonor.crafts;

import java.util.regex.Pattern;

public class Constants {
    /** Splits an ".../openurlexternally/<external URL>" link into the app's part and the external URL. */
    public static final Pattern URLExternal_pattern = Pattern.compile("openurlexternally/");
}
