/*
 * A serializable pair of a title and a page name, carried with an action, with plain getters.
 */
package com.quanevan.tyty.common.ui.webview.main;

import java.io.Serializable;

/**
 * 首页入口（或网页）发起的一个动作的参数：入口的标题和要打开的页面名。
 */
public class ActionParameter implements Serializable {
    public String title;
    public String pageName;

    public String getTitle() {
        return title;
    }

    public String getPageName() {
        return pageName;
    }
}
