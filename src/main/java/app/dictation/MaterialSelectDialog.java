/*
 * Lets the user pick a grade and one of its first two volumes of Chinese word books, then saves
 * the choice in AppContext.kidsSetting and binds the chosen book. The constructor seeds the
 * selection from the saved settings. onCreate builds the views and listeners and a
 * RecyclerViewBinder that uses this dialog both as data source (loadGrades fills grades from the
 * word service) and as item binder (bindGradeItem). Tapping a grade updates the selection and
 * rebinds the rows, and the selected row refreshes the shared volume radio buttons. Confirm checks
 * both indexes, tells the listener only if the choice changed, then binds the book, saves and
 * dismisses.
 */
package app.dictation;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SelectionAdapter;

import tracking.ClickTracker;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eBindType;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.ChineseWordGradeResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.DataLoadCallback;
import com.quanevan.tyty.common.model.ResponseError;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.ui.base.RecyclerAdapterBase;
import com.quanevan.tyty.common.ui.base.RecyclerViewBinder;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.LearnWord.GradeViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.schedule.BaseDialog;

import resources.ResourceUtil;

import uikit.ActivityTracker;

public class MaterialSelectDialog extends BaseDialog implements UserSelectable<ChineseWordGradeResponse.ChineseGradesBean>,
        SelectionAdapter<ChineseWordGradeResponse.ChineseGradesBean, GradeViewHolder> {

    /**
     * Drives the grade list; calls back into loadGrades, createViewHolder and bindGradeItem on
     * this dialog.
     */
    private RecyclerViewBinder<ChineseWordGradeResponse.ChineseGradesBean, GradeViewHolder> binder;
    private RecyclerView recyclerView;
    private RadioGroup volumeGroup;
    private RadioButton volumeOneButton, volumeTwoButton;
    /**
     * Last loaded grades; confirm and the selection indexes refer to positions in this list.
     */
    private List<ChineseWordGradeResponse.ChineseGradesBean> grades = new ArrayList<ChineseWordGradeResponse.ChineseGradesBean>();
    private TextView confirmView;
    /**
     * Position in grades, not a grade value; -1 or out of range makes confirm do nothing.
     */
    private int selectedGrade;
    /**
     * Index into the selected grade's volumes, set to 0 or 1 by the radio buttons.
     */
    private int selectedVolume;
    /**
     * Optional; only told about selections that differ from the saved ones.
     */
    private VolumeSelectListener listener;

    public interface VolumeSelectListener {
        void onVolumeSelected(String grade, String volume, String Id);
    }

    public MaterialSelectDialog(@NonNull BaseActivity activity) {
        super(activity);

        // Starts from the saved choice so the dialog reopens on it.
        selectedGrade = AppContext.kidsSetting.currentSelectGrade;
        selectedVolume = AppContext.kidsSetting.currentSelectVolume;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_material);

        ActivityTracker.setupDialog(this);
        initViews();
        bindListeners();

        binder = new RecyclerViewBinder<ChineseWordGradeResponse.ChineseGradesBean, GradeViewHolder>(getActivity(), recyclerView, null, 2, 3);
        binder.setup(this, this, -1);
        // Selecting a row also chooses which volume to assume for that grade.
        binder.setOnItemSelectListener(new RecyclerAdapterBase.OnItemSelectListener<ChineseWordGradeResponse.ChineseGradesBean, GradeViewHolder>() {
            @Override
            public void onItemSelect(GradeViewHolder holder, int pos, ChineseWordGradeResponse.ChineseGradesBean grade) {
                selectedGrade = pos;

                // Returning to the saved grade restores the saved volume; any other grade starts
                // at the first volume. Example: saved grade 2, volume 1; tapping grade 0 gives
                // volume 0, tapping grade 2 again gives volume 1.
                boolean selectChanged = selectedGrade != AppContext.kidsSetting.currentSelectGrade;
                if(selectChanged) {
                    selectedVolume = 0;
                }else {
                    selectedVolume = AppContext.kidsSetting.currentSelectVolume;
                }

                // Rebinding all rows moves the highlight and lets the newly selected row reset the
                // volume buttons.
                binder.notifyDataChanged();
            }
        });
        // Triggers loadGrades; until it returns, grades is empty and confirm returns early.
        binder.refresh();
    }

    private void bindListeners() {
        volumeOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                if (AppContext.clickSound != null) {
                    AppContext.clickSound.play();
                }
                // Only these clicks change selectedVolume; the check done in bindGradeItem changes
                // just the radio group's display.
                selectedVolume = 0;
            }
        });
        volumeTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                if (AppContext.clickSound != null) {
                    AppContext.clickSound.play();
                }
                selectedVolume = 1;
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickTracker.onClick(v);
                if (AppContext.clickSound != null) {
                    AppContext.clickSound.play();
                }
                // Guards against confirming before grades load or with no grade selected.
                if (MaterialSelectDialog.this.selectedGrade < 0 || MaterialSelectDialog.this.selectedGrade >= grades.size()) {
                    return;
                }
                // This local shadows the field, which is why the index is read through
                // MaterialSelectDialog.this.
                final ChineseWordGradeResponse.ChineseGradesBean selectedGrade = grades.get(MaterialSelectDialog.this.selectedGrade);
                List<ChineseWordGradeResponse.ChineseGradesBean.VolumesBean> volumes = selectedGrade.getVolumes();
                // Also rejects a second-volume choice on a grade that has only one volume.
                if (volumes == null || selectedVolume < 0 || selectedVolume >= volumes.size()) {
                    return;
                }

                if (listener != null) {
                    // Compared against the saved settings before they are overwritten below.
                    boolean notChanged = AppContext.kidsSetting.currentSelectGrade == MaterialSelectDialog.this.selectedGrade && AppContext.kidsSetting.currentSelectVolume == MaterialSelectDialog.this.selectedVolume;
                    if(!notChanged){
                        listener.onVolumeSelected(selectedGrade.getGrade(), volumes.get(selectedVolume).getVolume(), volumes.get(selectedVolume).getBookId());
                    }
                }

                // Runs even when nothing changed; dismissal does not wait for the bind response.
                bindBook(volumes.get(selectedVolume).getBookId());
                // Persisting here makes the next dialog open on this choice and makes later
                // confirms count it as unchanged.
                AppContext.kidsSetting.currentSelectGrade = MaterialSelectDialog.this.selectedGrade;
                AppContext.kidsSetting.currentSelectVolume = MaterialSelectDialog.this.selectedVolume;
                AppContext.kidsSetting.save();
                dismiss();
            }
        });
    }



    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        volumeGroup = (RadioGroup) findView(R.id.material_volume_group);
        volumeOneButton = (RadioButton) findView(R.id.button_volume_I);
        volumeTwoButton = (RadioButton) findView(R.id.button_volume_II);

        ResourceUtil.applyDrawable(volumeOneButton, R.drawable.bg_dictation_order);
        ResourceUtil.applyDrawable(volumeTwoButton, R.drawable.bg_dictation_order);

        // Text size is given in pixels from a dimension read through ActivityTracker.
        volumeOneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityTracker.getDimension(getContext(), com.quanevan.tyty.common.R.dimen.text_content_normal_font));
        volumeTwoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityTracker.getDimension(getContext(), com.quanevan.tyty.common.R.dimen.text_content_normal_font));
        confirmView = (TextView) findView(R.id.confirm);
    }

    /**
     * Binds the book id as a Chinese words book through the bind service.
     */
    private void bindBook(String bookId) {

        ServiceHub.bindService.bind(bookId, eBindType.Chinese_WordsBook, new ResponseCallback<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse r, Exception ex) {

            }
        });


    }

    @Override
    public void bindGradeItem(GradeViewHolder holder, int pos, ChineseWordGradeResponse.ChineseGradesBean grade) {
        holder.a.setText(grade.getGrade());
        holder.a.setSelected(selectedGrade == pos);
        // A selected grade with no volumes hides the volume group; one with volumes shows it
        // again.
        if (holder.a.isSelected() && grade.getVolumes().size() <= 0) {
            volumeGroup.setVisibility(View.GONE);
        } else if (holder.a.isSelected()) {
            volumeGroup.setVisibility(View.VISIBLE);
        }
        if (holder.a.isSelected()) {

            // Zero volumes disables both buttons; one volume fills the first and blanks and
            // disables the second; two or more use only the first two.
            if (grade.getVolumes().size() == 0) {
                volumeOneButton.setEnabled(false);
                volumeTwoButton.setEnabled(false);
            } else if (grade.getVolumes().size() == 1) {
                volumeOneButton.setText(grade.getVolumes().get(0).getVolume());
                volumeTwoButton.setText("");
                volumeOneButton.setEnabled(true);
                volumeTwoButton.setEnabled(false);
            } else {
                volumeOneButton.setText(grade.getVolumes().get(0).getVolume());
                volumeTwoButton.setText(grade.getVolumes().get(1).getVolume());
                volumeOneButton.setEnabled(true);
                volumeTwoButton.setEnabled(true);
            }

            // On the saved grade the saved volume is checked (0 checks I, any other value checks
            // II); any other grade checks I, matching the rule in onItemSelect.
            if (AppContext.kidsSetting.currentSelectGrade == pos) {
                volumeGroup.check(AppContext.kidsSetting.currentSelectVolume == 0 ? R.id.button_volume_I : R.id.button_volume_II);
            } else {
                volumeGroup.check(R.id.button_volume_I);
            }
        }
    }

    @Override
    public void loadGrades(int start, int count, final DataLoadCallback<ChineseWordGradeResponse.ChineseGradesBean> callback) {
        ServiceHub.wordService.getChineseGrades(new ResponseCallback<ChineseWordGradeResponse>() {
            @Override
            public void onResponse(ChineseWordGradeResponse response, Exception error) {
                if (ResponseChecker.check(getActivity(), response, error, ResourceUtil.getString(R.string.message_tst_get_data))) {
                    // grades is replaced, not appended, so the list given to the binder and the
                    // one confirm indexes stay the same.
                    grades.clear();
                    grades.addAll(response.getChineseGrades());
                    callback.onResult(grades, null);
                } else {
                    // On failure the binder gets no data and an error built from the response and
                    // exception.
                    callback.onResult(null, new ResponseError(response, error));
                }
            }
        });
    }

    @Override
    public GradeViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new GradeViewHolder(parent, viewType);
    }

    public void setListener(VolumeSelectListener listener) {
        this.listener = listener;
    }

}
