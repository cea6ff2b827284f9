/*
 * Plain holder for one insurance news item: id, title, type and content.
 */
package com.brinevan.ptbox.pojo;

/**
 * 保险最新资讯
 */
public class InsureNews {
    public String id;
    public String title;
    public String type;
    public String content;
}
