/*
 * Serializable news article kept in public fields. The constructor sets only title, author and
 * createTime; id, pictures, subtitle, content and tags stay null until assigned.
 */
package com.braletor.blockchains.bclwallet.model;

import java.io.Serializable;

/**
 * @Describe info
 */
public class NewsInfo implements Serializable {


    public String id;

    public String title;

    public String createUser;

    public long createTime;


    public String author;

    public String broadcastPic;

    public String subTitle;
    public String articleContext;
    public String tags;

    public NewsInfo(String title, String author, long createTime) {

        this.title = title;

        this.author = author;

        this.createTime = createTime;

    }

}
