/*
 * Builds the whole form in code inside a scroll view and leaves the network work to
 * AddStaffToInstPresenter, which answers through the AddStaffView methods. A search clears the old
 * results; onAccountSearched and showFoundUser then set accountFound and foundUser, which submit
 * and saveInfo read. Groups are loaded once, and each checkbox matches the group at the same
 * index.
 */
package com.quanevan.tyty.inst.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.user.model.Gson_UserInfo;
import com.quanevan.service.user.model.RegisterOption;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.SUserTimeArgu;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.header.HeaderTitleBar;

/**
 * The add-staff screen: an account is looked up; a found user is added to the school, a new one
 * is registered by his phone; either gets a role, a validity end date and the classes ticked.
 */
public class AddStaffActivity extends ViewBaseActivity<AddStaffView, AddStaffToInstPresenter> implements AddStaffView {
    /**
     * Radio button i gets id i+1, so this order is the order shown on screen and the order role()
     * reads back.
     */
    private static final eGroupRole[] ROLES = {eGroupRole.groupTeacher, eGroupRole.groupEducator, eGroupRole.saler};

    private EditText accountInput;
    private TextView accountMessage;
    private TextView foundText;
    private EditText nameInput;
    private EditText endDateInput;
    private RadioGroup roleGroup;
    private LinearLayout groupBoxes;
    private final List<SGroupInfo> groups = new ArrayList<>();
    private SUser foundUser;
    /**
     * Null means no result has arrived since the last search tap; true means the account was
     * found, and false means it is a new account.
     */
    private Boolean accountFound;

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, AddStaffActivity.class));
    }

    @Override
    protected AddStaffToInstPresenter createPresenter() {
        return new AddStaffToInstPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.staff_add_title)));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        getContentContainer().addView(scroll);

        accountInput = new EditText(this);
        accountInput.setHint(R.string.staff_account_hint);
        form.addView(accountInput);
        Button search = new Button(this);
        search.setText(R.string.button_s_suo);
        search.setOnClickListener(v -> {
            // Resetting both fields before the lookup makes submit refuse until the new answer
            // arrives.
            foundUser = null;
            accountFound = null;
            foundText.setText("");
            presenter.searchAccount(accountInput.getText().toString().trim());
        });
        form.addView(search);
        accountMessage = new TextView(this);
        form.addView(accountMessage);
        foundText = new TextView(this);
        form.addView(foundText);
        nameInput = new EditText(this);
        nameInput.setHint(R.string.staff_name_hint);
        form.addView(nameInput);
        Button saveName = new Button(this);
        saveName.setText(R.string.staff_save_info);
        saveName.setOnClickListener(v -> saveInfo());
        form.addView(saveName);

        roleGroup = new RadioGroup(this);
        for (int i = 0; i < ROLES.length; i++) {
            RadioButton role = new RadioButton(this);
            role.setId(i + 1);
            role.setText(com.quanevan.tyty.inst.ui.manage.validily.AddToQPInst.getRoleText(ROLES[i]));
            roleGroup.addView(role);
        }
        // Ids run from 1 to 3, and check(1) preselects the first role.
        roleGroup.check(1);
        form.addView(roleGroup);
        endDateInput = new EditText(this);
        endDateInput.setHint(R.string.staff_end_date_hint);
        endDateInput.setInputType(InputType.TYPE_CLASS_DATETIME);
        form.addView(endDateInput);
        groupBoxes = new LinearLayout(this);
        groupBoxes.setOrientation(LinearLayout.VERTICAL);
        form.addView(groupBoxes);
        Button submit = new Button(this);
        submit.setText(R.string.staff_submit);
        submit.setOnClickListener(v -> submit());
        form.addView(submit);

        // Fetches up to 100 groups from offset 0, once. A failed response leaves the list and the
        // checkboxes empty.
        ServiceHub.socialService.getGroups(null, 0, 100, (response, e) -> {
            if (ResponseChecker.checkResponse(this, response, e) && response.groups != null) {
                for (SGroupInfo g : response.groups) {
                    // The group and its checkbox are added in the same pass, which keeps their
                    // indexes equal.
                    groups.add(g);
                    CheckBox box = new CheckBox(this);
                    box.setText(g.title);
                    groupBoxes.addView(box);
                }
            }
        });
    }

    private eGroupRole role() {
        // With nothing checked the id is -1, so -2 is clamped to index 0; id 2 maps to ROLES[1].
        return ROLES[Math.max(0, roleGroup.getCheckedRadioButtonId() - 1)];
    }

    /** A found user is added; an account not found is registered by its phone number. */
    private void submit() {
        // Refuses if no search has finished, or if the account was found but its user details have
        // not arrived yet.
        if (accountFound == null || (accountFound && foundUser == null)) {
            showToast(getString(R.string.staff_search_first));
            return;
        }
        RegisterOption option = new RegisterOption();
        option.role = role();
        // A found account uses that user's mobile number; a new one uses the typed account as the
        // mobile number.
        option.mobile = accountFound ? foundUser.mobile : accountInput.getText().toString().trim();
        SUserTimeArgu argu = new SUserTimeArgu();
        String endDate = endDateInput.getText().toString().trim();
        if (!TextUtils.isEmpty(endDate)) {
            // A typed date is extended to the last second of that day.
            argu.setEndDate(endDate + " 23:59:59");
        }
        List<SGroupInfo> picked = new ArrayList<>();
        for (int i = 0; i < groupBoxes.getChildCount(); i++) {
            if (((CheckBox) groupBoxes.getChildAt(i)).isChecked()) {
                picked.add(groups.get(i));
            }
        }
        // A first argument of true means the account is registered as new rather than added.
        presenter.addStaff(!accountFound, argu, option, picked);
    }

    /** The found user's name, as the staff member's information. */
    private void saveInfo() {
        if (foundUser == null) {
            showToast(getString(R.string.staff_search_first));
            return;
        }
        Gson_UserInfo info = new Gson_UserInfo();
        info.UserProfile = foundUser;
        // Writes the edited name into foundUser itself, which info carries as its profile.
        foundUser.nickname = nameInput.getText().toString().trim();
        presenter.updateStaffInfo(info, role(), false, null);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAccountMessage(String message) {
        // The one-argument form always shows the message in the error color.
        showAccountMessage(message, true);
    }

    @Override
    public void showAccountMessage(String message, boolean error) {
        accountMessage.setText(message);
        // Red is used for errors and grey for plain notices.
        accountMessage.setTextColor(error ? 0xFFE53935 : 0xFF757575);
    }

    @Override
    public void onAccountSearched(boolean found) {
        accountFound = found;
        showAccountMessage(getString(found ? R.string.staff_account_found : R.string.staff_account_new), false);
    }

    @Override
    public void showFoundUser(SUser user) {
        foundUser = user;
        foundText.setText(user.nickname);
        nameInput.setText(user.nickname);
    }

    @Override
    public void onStaffCreated(boolean success) {
        // A failure shows nothing here.
        if (success) {
            showAccountMessage(getString(R.string.staff_created), false);
        }
    }

    @Override
    public void onStaffUpdated(boolean success) {
        if (success) {
            showAccountMessage(getString(R.string.staff_updated), false);
        }
    }
}
