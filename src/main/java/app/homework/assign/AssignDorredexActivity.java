/*
 * Opens a screen listing workcells of one type for a course and class, hosted by
 * AssignDorredexFragment in the content area. start() packs the type and ids into the intent,
 * onCreate reads them back to build the header and the fragment, and onDestroy releases the
 * fragment.
 */
package app.homework.assign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.homework.GroupContext;

import app.ui.header.HeaderTitleBar;

/**
 * Host of AssignDorredexFragment: the workcell list of one type ("dorredexType", plan by default)
 * for the course and class given, with a "new" button that opens the task settings.
 */
public class AssignDorredexActivity extends ViewBaseActivity {
    private AssignDorredexFragment fragment;

    public static void start(Context context, eDorredexType type, String courseId, String classId) {
        context.startActivity(new Intent(context, AssignDorredexActivity.class)
                .putExtra("dorredexType", type).putExtra("courseId", courseId).putExtra("classId", classId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eDorredexType type = (eDorredexType) getIntent().getSerializableExtra("dorredexType");
        // A missing type extra falls back to plan, so the subtitle and the fragment always get a
        // type.
        if (type == null) {
            type = eDorredexType.plan;
        }
        String subtitle = getString(type == eDorredexType.plan ? R.string.workcells_plan : R.string.workcells_serial);
        HeaderTitleBar header = new HeaderTitleBar(subtitle);
        setHeaderBar(header);
        // The lambda reads the fragment field only when tapped, so creating the fragment on the
        // next line is fine.
        header.addRightButton(R.string.workcells_new).setOnClickListener(v -> fragment.showSettingsDialog());
        fragment = new AssignDorredexFragment(this, getIntent().getStringExtra("courseId"), getIntent().getStringExtra("classId"));
        fragment.setup(type, subtitle, null, GroupContext.create());
        fragment.attachTo(getContentContainer());
    }

    @Override
    protected void onDestroy() {
        // Releases the fragment once and drops the reference before the base class tears the
        // screen down.
        if (fragment != null) {
            fragment.release();
            fragment = null;
        }
        super.onDestroy();
    }
}
