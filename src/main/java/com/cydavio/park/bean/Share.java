/*
 * Pairs share content with a menu list. ShareContent is a non-static inner class, so creating one
 * needs a Share instance.
 */
package com.cydavio.park.bean;

import java.util.List;

public class Share {
    public ShareContent shareContent;
    public List<Menus> menus;


    public class ShareContent {

        public String success;
        public String content;
        public String title;
        public String imgUrl;
        public String error;
        public String url;
    }
}
