package qrcode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;

/**
 * Shows the QR code of the link parents scan to bind to the school. A tap anywhere closes it.
 */
public class ParentQrDialog extends Dialog {
    private final String url;

    public ParentQrDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.e1_parent_qr_title);
        title.setTextSize(17);
        root.addView(title);

        ImageView code = new ImageView(context);
        Bitmap bitmap = url == null ? null : QrCodeEncoder.encode(url, null);
        if (bitmap != null) {
            code.setImageBitmap(bitmap);
        }
        int size = Math.round(240 * density);
        root.addView(code, new LinearLayout.LayoutParams(size, size));
        root.setOnClickListener(v -> dismiss());
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
