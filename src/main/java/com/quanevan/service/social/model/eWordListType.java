/*
 * Word list types, each carrying a display name that can be set.
 */
package com.quanevan.service.social.model;

/**
 * 单词列表类型。全部单词（bookAllWord）显示时可以用书名代替类型名（otherName）。
 */
public enum eWordListType {
    bookAllWord,
    newlyLearned,
    reviewing,
    lexiconGrasp,
    lexiconCollect,
    lexiconWrong;

    /**
     * Enum constants are single shared instances, so a name set here is seen by every user of that
     * constant until it is set again.
     */
    private String otherName;

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    /** 代替类型名显示的名字，没有时为 null */
    public String getOtherName() {
        return otherName;
    }
}
