/*
 * Shows one class's shared homework list of one type, hosted in a DorredexListFragment placed into
 * the content container. Without a "groupInfo" extra, it instead fetches the user's classes and
 * shows one button per class. Each button reopens this activity for that class with the plan type.
 * The header button switches to the other type by starting a new instance, not by swapping the
 * fragment. The fragment's onResume and release are driven from this activity's lifecycle.
 */
package dorredex.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderTitleBar;

/**
 * Host of a class's shared homework (DorredexListFragment) for the class in "groupInfo" and the
 * type in "dorredexType" (plan by default). Opened without a class, it lists the user's classes
 * to pick one.
 */
public class GroupDorredexListActivity extends ViewBaseActivity {
    private DorredexListFragment page;

    public static void start(Context context, SGroupInfo groupInfo, eDorredexType type) {
        context.startActivity(new Intent(context, GroupDorredexListActivity.class)
                .putExtra("groupInfo", groupInfo).putExtra("dorredexType", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SGroupInfo groupInfo = (SGroupInfo) getIntent().getSerializableExtra("groupInfo");
        // Returns before page is set, so onResume and onDestroy skip the fragment in class-picking
        // mode.
        if (groupInfo == null) {
            setHeaderBar(new HeaderTitleBar(getString(R.string.group_homework_pick_class)));
            showClasses();
            return;
        }
        HeaderTitleBar header = new HeaderTitleBar(groupInfo.title);
        setHeaderBar(header);
        eDorredexType type = (eDorredexType) getIntent().getSerializableExtra("dorredexType");
        // A missing type extra means plan, so the header then offers serial.
        eDorredexType shown = type == null ? eDorredexType.plan : type;
        // The other type's list of the same class.
        eDorredexType other = shown == eDorredexType.plan ? eDorredexType.serial : eDorredexType.plan;
        header.addRightButton(other == eDorredexType.plan ? R.string.group_homework_plan : R.string.group_homework_serial)
                .setOnClickListener(v -> start(this, groupInfo, other));
        page = new DorredexListFragment(this, shown, groupInfo);
        page.attachTo(getContentContainer());
    }

    private void showClasses() {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        getContentContainer().addView(list);
        ServiceHub.socialService.getGroups(AppContext.session.user.userId, 0, 100, (r, ex) -> {
            // Buttons are added only when the response check passes and groups is non-null;
            // otherwise the list stays empty under the header.
            if (ResponseChecker.check(this, r, ex, getString(R.string.group_homework_pick_class)) && r.groups != null) {
                for (SGroupInfo group : r.groups) {
                    Button button = new Button(this);
                    button.setText(group.title);
                    // Picking a class starts a new instance on top; this picker stays in the back
                    // stack.
                    button.setOnClickListener(v -> start(this, group, eDorredexType.plan));
                    list.addView(button);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            // Released before super.onDestroy and then nulled, so the fragment is released once.
            page.release();
            page = null;
        }
        super.onDestroy();
    }
}
