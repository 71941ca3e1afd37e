/*
 * Shows a dialog where the user picks one lecture type from a two-column radio list. onCreate sets
 * the layout and title, then builds the list. The dialog serves as both the data source, with
 * loadPage returning the prepared types in one go, and the adapter that binds each radio button.
 * The types on offer depend on how mode compares with the configured live-student limit, and
 * getSelectedType maps the stored index back to a type.
 */
package app.schedule;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter.SelectionAdapter;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.LayoutRadioButton.CustomLayoutRadioButton;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.tools.LectureTypeNames;
import com.quanevan.tyty.common.ui.base.CommonItemDivider;
import com.quanevan.tyty.common.ui.base.RecyclerAdapterBase;
import com.quanevan.tyty.common.ui.base.RecyclerViewBinder;
import com.quanevan.tyty.common.ui.base.ViewHolderBase;

import java.util.ArrayList;
import java.util.List;

import tracking.ClickTracker;
import resources.ResourceUtil;
import tracking.ActivityTracker;
import density.DensityUtils;
import screen.ScreenAdapter;

public class ScheduleTypeDialog extends DialogActivityBase implements UserSelectable<eLectureType> , SelectionAdapter<eLectureType,ScheduleTypeDialog.TypeHolder> {

    /**
     * -1 means nothing is chosen, and getSelectedType then returns null; any other value indexes
     * into types.
     */
    private int selectedIndex = -1;

    private List<eLectureType> types = new ArrayList<>();
    private RecyclerView recyclerView;

    private RecyclerViewBinder binder;
    int mode;

    public ScheduleTypeDialog(BaseActivity context,int mode){
        super(context);
        this.mode = mode;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }
    @Override
    public void setLeftButton(String title, View.OnClickListener listener) {
        super.setLeftButton(title, listener);
    }
    @Override
    public void setRightButton(String title, View.OnClickListener listener) {
        super.setRightButton(title, listener);
    }

    private void setupList(){
        // Upper limit from the app config; with a limit of 20, mode 30 offers two types, mode 5
        // three, and mode 1 all four.
        int num =  AppContext.config.live.liveStudentUpperLimit;
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        int spanCount = 2;
        CommonItemDivider divider = new CommonItemDivider(ScreenAdapter.getInstance().getScaler().scale(50), DensityUtils.dp(30));
        binder = new RecyclerViewBinder(getHostActivity(), recyclerView, divider, spanCount, spanCount);
        // The dialog is passed twice, as both the UserSelectable loader and the SelectionAdapter.
        binder.setup(this,this,-1);
        binder.setOnItemClickListener(new RecyclerAdapterBase.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position, Object o) {
                // Stores the tapped position, then refresh redraws the rows so that only the
                // matching radio button is checked.
                setSelectedIndexOf(ScheduleTypeDialog.this,position);
                getBinder(ScheduleTypeDialog.this).refresh();
            }
        });
        // Offer only the lecture types that fit the number of students
        if(mode>1){
            // Going over the limit drops one_to_many_live, and one_to_one_live appears only when
            // mode is 1 or less.
            if(mode>num){
                types.add(eLectureType.offline);
                types.add(eLectureType.public_course);
            }else{
                types.add(eLectureType.offline);
                types.add(eLectureType.one_to_many_live);
                types.add(eLectureType.public_course);

            }
        }else{
            types.add(eLectureType.offline);
            types.add(eLectureType.one_to_one_live);
            types.add(eLectureType.one_to_many_live);
            types.add(eLectureType.public_course);
        }
        // Runs after types is filled, because loadPage hands back this same list.
        binder.reload();
    }

    /**
     * Unlike setSelectedIndexOf, this also refreshes; binder is assigned only in setupList, so
     * call this after onCreate.
     */
    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        this.binder.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.dialog_schedule_layout);
        ActivityTracker.track(this);

        setTitle(ResourceUtil.getString(R.string.dialog_title_course_type));
        // setupList needs the content layout set above so that findView can locate the recycler
        // view.
        setupList();
    }

    /**
     * Static helpers used by the anonymous listeners; setSelectedIndexOf only stores the index and
     * leaves the redraw to the caller.
     */
    static RecyclerViewBinder getBinder(ScheduleTypeDialog dialog) {
        return dialog.binder;
    }

    static void setSelectedIndexOf(ScheduleTypeDialog dialog, int index) {
        dialog.selectedIndex = index;
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeHolder(parent,viewType);
    }

    class TypeHolder extends ViewHolderBase {

        public TypeHolder(ViewGroup parent,int mode) {
            super(R.layout.item_schedul_type, parent,mode);
        }

        public CustomLayoutRadioButton radioButton = (CustomLayoutRadioButton) findView(R.id.dialog_radio);
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, int position, eLectureType eLectureType) {
        holder.radioButton.setText(LectureTypeNames.getTypeName(eLectureType));

        // A new listener is set on every bind and captures this row's position, so a recycled view
        // does not keep an old position.
        holder.radioButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               ClickTracker.onClick(view);
               setSelectedIndexOf(ScheduleTypeDialog.this,position);
               getBinder(ScheduleTypeDialog.this).refresh();
            }
        });

        // The checked state comes only from selectedIndex, so at most one row is checked after
        // each refresh.
        holder.radioButton.setChecked(selectedIndex == position);
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, DataCallback<eLectureType> callback) {
        // Ignores paging and delivers the whole types list at once, with null as the second
        // argument.
        callback.onDataLoaded(types,null);
    }

    public eLectureType getSelectedType(){
        return selectedIndex == -1 ? null : types.get(selectedIndex);
    }
}
