/*
 * Builds a podium row of three columns, laid out as second, first and third place, and fills them
 * from a ranking. inflateView stores each column's views in arrays indexed by place, not by screen
 * position, so bind can write entry i straight into place i. bind reads those arrays and so must
 * run after inflateView. The root view's tag holds the header so a holder can recover it from the
 * view.
 */
package share.rank;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quanevan.service.social.model.SUserStats;
import com.quanevan.service.user.model.SUser;

import java.util.List;

/**
 * The top three of a ranking, as a podium above the list: second, first and third place, each
 * with the user's picture, name and count. The view keeps the header in its tag.
 */
public class TopRankHeader {
    /** Podium order of the places (0 is first place). */
    private static final int[] PLACES = {1, 0, 2};

    /**
     * Index 0 is first place, which sits in the middle column on screen.
     */
    private final ImageView[] avatars = new ImageView[3];
    private final TextView[] names = new TextView[3];
    private final TextView[] counts = new TextView[3];
    private final View[] columns = new View[3];

    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        // Bottom gravity lines the columns up at their base, so the larger first-place column
        // stands taller.
        root.setGravity(Gravity.BOTTOM);
        int pad = Math.round(12 * density);
        root.setPadding(pad, pad, pad, pad);
        // Walking PLACES puts place 1 on the left, place 0 in the middle and place 2 on the right.
        for (int place : PLACES) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView rank = new TextView(context);
            // Shown one-based, so place 0 reads "1".
            rank.setText(String.valueOf(place + 1));
            rank.setTypeface(Typeface.DEFAULT_BOLD);
            // First place gets 20 sp text against 16 sp for the others.
            rank.setTextSize(place == 0 ? 20 : 16);
            column.addView(rank);
            ImageView avatar = new ImageView(context);
            // 64 dp against 52 dp; at density 3 that is 192 px against 156 px.
            int size = Math.round((place == 0 ? 64 : 52) * density);
            column.addView(avatar, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            column.addView(name);
            TextView count = new TextView(context);
            column.addView(count);
            // Zero width with weight 1 gives each column a third of the row.
            root.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            avatars[place] = avatar;
            names[place] = name;
            counts[place] = count;
            columns[place] = column;
        }
        // Lets code holding only the view get this header back.
        root.setTag(this);
        return root;
    }

    /** Shows the first three entries of stats; places without an entry stay empty. */
    public void bind(Activity activity, List<SUserStats> stats) {
        for (int place = 0; place < 3; place++) {
            // Null when stats is null or too short, e.g. with two entries place 2 gets null.
            SUserStats entry = stats != null && place < stats.size() ? stats.get(place) : null;
            // INVISIBLE keeps the empty column's space, so the remaining places do not shift
            // sideways.
            columns[place].setVisibility(entry == null ? View.INVISIBLE : View.VISIBLE);
            if (entry == null) {
                continue;
            }
            SUser user = entry.user;
            names[place].setText(user == null ? "" : displayName(user));
            counts[place].setText(String.valueOf(entry.count));
            // Glide.with throws for a destroyed activity, so the avatar load is skipped then; the
            // name and count are still set.
            if (!activity.isDestroyed()) {
                Glide.with(activity).load(user == null ? null : user.photourl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(avatars[place]);
            }
        }
    }

    private static String displayName(SUser user) {
        // The note is preferred over the nickname. With an empty note and a null nickname the name
        // is "".
        return TextUtils.isEmpty(user.nicknameNote) ? (user.nickname == null ? "" : user.nickname) : user.nicknameNote;
    }
}
