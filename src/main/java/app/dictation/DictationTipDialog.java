/*
 * Shows a dialog that cannot be cancelled, plays a dictation start clip, counts down on the slip
 * view, and then opens the word-listening screen with every word from the supplied map. onCreate
 * flattens the map's lists into words, wires the slip view as a skip button and calls
 * startDictation, which starts the countdown and the clip together. Three paths lead on: a tap on
 * the slip, the clip finishing, or the countdown going below zero. Each opens LwordListenActivity
 * with words and dismisses, and dismiss clears the handler so no later tick runs. The clip is the
 * English one when the kids setting language equals eLan.en and the Chinese one otherwise.
 */
package app.dictation;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLan;
import com.quanevan.service.media.model.ChineseWord;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.FollowPersonPicker;
import com.quanevan.tyty.inst.ui.LearnWord.LwordListenActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tracking.ClickTracker;

import app.schedule.BaseDialog;

import resources.ResourceUtil;

import uikit.ActivityTracker;

public class DictationTipDialog extends BaseDialog{

    public interface DismissCallback {

    }
    /**
     * Shows the remaining seconds and also acts as the skip button.
     */
    private TextView slipView;
    /**
     * Flattened word list handed to LwordListenActivity; filled once in onCreate.
     */
    private List<ChineseWord> words = new ArrayList<ChineseWord>();
    /**
     * Grouped words as passed in; may be null, and only its values are read.
     */
    private Map<String, List<ChineseWord>> wordMap;
    private final Handler handler = new Handler();
    /**
     * First tick decrements before showing, so the slip reads 7 down to 0 and the dialog moves on
     * at -1, about eight seconds after start.
     */
    private int countdown = 8;

    public DictationTipDialog(@NonNull BaseActivity context, Map<String, List<ChineseWord>> map) {
        super(context);
        this.wordMap = map;
        // Back press and outside taps do not close it; only the three start paths dismiss.
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops every pending tick posted on this handler, whichever path dismissed the dialog.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dictation_tip);
        ActivityTracker.setupDialog(this);
        slipView = (TextView) findView(R.id.slip);
        slipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                boolean isEnglish = eLan.en.equals(AppContext.kidsSetting.language);
                int courseId = isEnglish ? R.raw.dictation_start_en : R.raw.dictation_start_ch;
                // Stops the start clip by the same resource id it was played with, so the audio
                // does not run on into the listening screen.
                FollowPersonPicker.getInstance().stop(courseId);
                LwordListenActivity.start(getActivity(), words);
                dismiss();
            }
        });

        if (wordMap != null) {
            Iterator iter = wordMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Keys are ignored; the words are appended in the map's iteration order.
                List<ChineseWord> values = (List<ChineseWord>) entry.getValue();
                words.addAll(values);
            }
        }
        startDictation();
    }

    private void startDictation() {
        // Ticking first puts the countdown text on screen before the clip starts.
        tick();
        boolean isEnglish = eLan.en.equals(AppContext.kidsSetting.language);
        int courseId = isEnglish ? R.raw.dictation_start_en : R.raw.dictation_start_ch;
        FollowPersonPicker.getInstance().play(getActivity(), courseId, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LwordListenActivity.start(getActivity(), words);
                dismiss();
            }
        });
    }

    // Counts down once per second; opens the listening page when the time is up
    public void tick() {
        countdown--;
        if (countdown >= 0) {
            // Example: countdown 3 formats the slip string with 3, then reposts itself one second
            // later.
            slipView.setText(String.format(ResourceUtil.getString(R.string.button_slip_enq_s), countdown));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, 1000);
        }else{
            // Countdown has passed 0: the clip is stopped with the same language-based id before
            // leaving.
            FollowPersonPicker.getInstance().stop(eLan.en.equals(AppContext.kidsSetting.language) ? R.raw.dictation_start_en : R.raw.dictation_start_ch);
            LwordListenActivity.start(getActivity(), words);
            dismiss();
        }
    }
}
