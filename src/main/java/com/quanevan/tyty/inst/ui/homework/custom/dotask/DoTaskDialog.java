package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SPageItem;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.common.customView.InputNameDialog;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;

import callback.BiCallback;
import resources.ResourceUtil;

/**
 * 不进编辑页、直接把几个文件做成一份作品保存（如选一首歌做成曲谱作品）：
 * 先 addMedia/addFile 指定各页的文件，prepare 写进作品，showWithCallbacks 问名字后上传保存。
 */
public class DoTaskDialog {
    protected final SAgcContent content;
    private final BaseActivity activity;
    private final SparseArray<Uri> medias = new SparseArray<>();
    private final SparseArray<SPageItem> files = new SparseArray<>();
    protected boolean readonly;

    protected DoTaskDialog(SAgcContent content, eContentType contentType, BaseActivity activity) {
        this.content = content != null ? content : new SAgcContent();
        if (contentType != null) this.content.contentType = contentType;
        this.activity = activity;
    }

    /** readonly 为 true 时只保存已有内容，不改页面 */
    public static DoTaskDialog create(boolean readonly, SAgcContent content, eContentType contentType, BaseActivity activity) {
        DoTaskDialog dialog = new DoTaskDialog(content, contentType, activity);
        dialog.readonly = readonly;
        return dialog;
    }

    /** 第 index 页的素材（没有单独的文件时就用它） */
    public void addMedia(int index, Uri uri) {
        medias.put(index, uri);
    }

    /** 第 index 页的一个文件 */
    public void addFile(int index, eFileType fileType, String path) {
        files.put(index, new SPageItem(fileType, path));
    }

    /** 把指定的文件写进作品对应的页（页不够就补） */
    public void prepare() {
        if (readonly) return;
        if (content.pages == null) content.pages = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            putFile(files.keyAt(i), files.valueAt(i));
        }
        for (int i = 0; i < medias.size(); i++) {
            int index = medias.keyAt(i);
            if (files.get(index) == null && medias.valueAt(i) != null) {
                putFile(index, new SPageItem(eFileType.PageAudio, medias.valueAt(i).getPath()));
            }
        }
    }

    private void putFile(int index, SPageItem file) {
        while (content.pages.size() <= index) {
            SContentPage page = new SContentPage();
            page.items = new ArrayList<>();
            content.pages.add(page);
        }
        SContentPage page = content.pages.get(index);
        if (page.items == null) page.items = new ArrayList<>();
        for (SPageItem item : page.items) {
            if (item != null && item.fileType == file.fileType) {
                item.contentUrl = file.contentUrl;
                return;
            }
        }
        page.items.add(file);
    }

    /**
     * 问作品名（autoSave 时直接用 title）后上传保存，onSaved 得到（是否成功, 作品 id）；
     * 取消起名时调 onRetry（例如重新打开选歌）。
     */
    public void showWithCallbacks(boolean autoSave, eAgcType agcType, Dialog loadingDialog, BaseActivity host, String title,
                                  BiCallback<Boolean, String> onSaved, Runnable onRetry) {
        content.agcType = agcType;
        BaseActivity owner = host != null ? host : activity;
        if (autoSave) {
            save(title, loadingDialog, onSaved);
            return;
        }
        final boolean[] confirmed = {false};
        InputNameDialog dialog = new InputNameDialog(owner, ResourceUtil.getString(R.string.title_t_shi), title,
                ResourceUtil.getString(R.string.description_set_work_name_num_limit), name -> {
            confirmed[0] = true;
            save(name, loadingDialog, onSaved);
        });
        dialog.setMaxLength(50).setEmptyHint(ResourceUtil.getString(R.string.description_zpmcgcqkzz));
        dialog.setOnDismissListener(d -> {
            if (!confirmed[0] && onRetry != null) onRetry.run();
        });
        dialog.show();
    }

    private void save(String title, Dialog loadingDialog, BiCallback<Boolean, String> onSaved) {
        if (!TextUtils.isEmpty(title)) content.title = title;
        if (loadingDialog != null) loadingDialog.show();
        AgcUploader.save(content, (ok, id) -> {
            if (loadingDialog != null) loadingDialog.dismiss();
            if (onSaved != null) onSaved.call(ok, id);
        });
    }
}
