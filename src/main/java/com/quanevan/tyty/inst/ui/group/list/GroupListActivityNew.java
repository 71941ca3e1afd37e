/*
 * Acts as a class picker when the intent carries a SelectClassConfig; without one, it only
 * forwards to the members page of ClassPagesActivity and closes. With a config, groups come from
 * the config's requester if it has one, and otherwise from the social service for config.userId,
 * up to 100 at a time. A tap hands the group to the listener the config builds, and the screen
 * closes with RESULT_OK only if that listener reports success.
 */
package com.quanevan.tyty.inst.ui.group.list;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;
import com.quanevan.tyty.inst.ui.group.list.Requseter.ExchangeGroupRequester;
import com.quanevan.tyty.inst.ui.group.list.selectGroup.ExchangeForGroup;
import com.quanevan.tyty.inst.ui.select.group.SelectGroupChange;

import java.util.ArrayList;
import java.util.List;

import callback.FinishCallback;

/**
 * 班级列表（选班时带 extra "kSelectClassConfig"）：不带时即班级页（ClassPagesActivity，选班看学员）；
 * 带时列出配置给的班级，点一个交给配置的监听（调班、加入班级），做完以 RESULT_OK 返回。
 */
public class GroupListActivityNew extends BaseActivity {
    /**
     * Parallel to the adapter rows, so a tap position indexes this list.
     */
    private final List<SGroupInfo> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private SelectClassConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (SelectClassConfig) getIntent().getSerializableExtra("kSelectClassConfig");
        if (config == null) {
            ClassPagesActivity.start(this, ClassPagesActivity.PAGE_MEMBERS);
            finish();
            return;
        }
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onGroupSelected(groups.get(position)));
        setContentView(list);
        if (config.pageDataRequesterCreator != null) {
            ((ExchangeGroupRequester) config.pageDataRequesterCreator.create(this)).loadPage(0, 100, (items, e) -> showGroups(items));
        } else {
            ServiceHub.socialService.getGroups(config.userId, 0, 100, (response, e) -> {
                if (ResponseChecker.check(this, response, e)) {
                    showGroups(response.groups);
                }
            });
        }
    }

    private void showGroups(List<? extends SGroupInfo> items) {
        if (items != null) {
            for (SGroupInfo g : items) {
                groups.add(g);
                adapter.add(g.title);
            }
        }
    }

    private void onGroupSelected(SGroupInfo group) {
        // The listener calls this when its work ends; false keeps the screen open.
        FinishCallback done = ok -> {
            if (ok) {
                setResult(RESULT_OK);
                finish();
            }
        };
        // A new listener is built from the config on each tap, and anything that is not an
        // ExchangeForGroup is treated as a SelectGroupChange.
        Object listener = config.selectGroupListenerCreator.create(this);
        if (listener instanceof ExchangeForGroup) {
            ((ExchangeForGroup) listener).onGroupSelected(group, done);
        } else {
            ((SelectGroupChange) listener).onGroupSelected(group, done);
        }
    }
}
