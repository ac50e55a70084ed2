/*
 * Holds one Gson object that callers share instead of each building their own.
 */
package com.lansatro.commons.utils;

import com.google.gson.Gson;

/**
 * One shared Gson instance for the small JSON metadata files.
 */
public class GSON {

    public static final Gson instance = new Gson();
}
