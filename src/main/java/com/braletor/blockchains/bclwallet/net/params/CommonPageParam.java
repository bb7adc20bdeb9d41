/*
 * Paging fields shared by DictionaryParam and MessageParam, boxed so they can be left null.
 */
package com.braletor.blockchains.bclwallet.net.params;

public class CommonPageParam {
    public Integer page;
    public Integer count;
}
