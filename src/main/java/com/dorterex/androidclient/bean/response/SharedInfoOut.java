/*
 * Share data kept in public fields, matching ShareDialog's link, image, title and content
 * arguments.
 */
package com.dorterex.androidclient.bean.response;

public class SharedInfoOut {
    public String linkUrl;
    public String imgUrl;
    public String title;
    public String content;
}
