/*
 * One row of a user's works list, holding a single share in a public field that setShare simply
 * assigns.
 */
package com.quanevan.tyty.inst.ui.user.cell;

import com.quanevan.service.social.model.SShare;

/**
 * 用户作品列表的一项：一份作品（分享）。
 */
public class UserShareObj {
    public SShare share;

    public void setShare(SShare share) {
        this.share = share;
    }
}
