/*
 * Full-screen modal dialog that shows an action label and a percentage bar. After construction,
 * autoProgress advances a timed progress value by one every 300 ms until it reaches 99. complete()
 * then stops those ticks, jumps to 100 and dismisses the dialog, so it should follow autoProgress
 * once the real work ends. Tapping the back area cancels the dialog, which fires any cancel
 * listener set on it.
 */
package com.download.down;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretix.download.R;

public class CustomProgressDialog extends Dialog implements View.OnClickListener {
    private TextView updatingText;
    private TextView backstageText;
    private ProgressBar progressBar;
    private TextView progressText;
    private Handler handler = null;
    /**
     * Only the timer in autoProgress advances this value, and neither complete nor setupProgress
     * resets it, so a later autoProgress on the same instance resumes from where the last tick
     * stopped.
     */
    private int progress = 0;

    public CustomProgressDialog(Context context) {
        super(context, R.style.progress_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.vs_progress_dialog, null, false);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null != windowManager) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        // The content view is sized to the screen's pixel width and height; if the window service
        // is null, the metrics stay at zero.
        setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));
        initViews();
    }

    private void initViews() {
        updatingText = findViewById(R.id.updating);
        backstageText = findViewById(R.id.switch_backstage);

        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);

        findViewById(R.id.back_layout).setOnClickListener(this);
        // Both layouts get this listener, but onClick acts only on back_layout, so clicks on the
        // content area are handled with no effect.
        findViewById(R.id.content_layout).setOnClickListener(this);
        // Default label; a later setActionStr with a null or empty value keeps it.
        setActionStr("更新");
    }

    /**
     * Each tick increments progress and, while it is at most 99, shows it and schedules the next
     * tick. Starting from 0, the value reaches 99 after about 30 s (99 × 300 ms) and stops there
     * without ever showing 100.
     */
    public void autoProgress() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress++;
                if (progress <= 99) {
                    setupProgress(progress);
                    autoProgress();
                }
            }
        }, 300);
    }

    public void complete() {
        if (handler != null) {
            // Removing every pending callback keeps a late tick from overwriting the 100 set
            // below.
            handler.removeCallbacksAndMessages(null);
        }
        setupProgress(100);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.back_layout) {
            cancel();
        }
    }

    /**
     * Both labels are built from the same action word; null or empty input leaves the current
     * texts untouched.
     */
    public void setActionStr(String actionStr) {
        if (TextUtils.isEmpty(actionStr)) {
            return;
        }

        String update_str = "正在" + actionStr + ",请稍候";
        if (null != updatingText) {
            updatingText.setText(update_str);
        }
        update_str = "后台自动" + actionStr;
        if (null != backstageText) {
            backstageText.setText(update_str);
        }
    }

    public void setupProgress(int progress) {
        // Out-of-range values are ignored rather than clamped, so 101 changes nothing.
        if (progress < 0 || progress > 100) {
            return;
        }

        if (null != progressBar) {
            // The animated overload exists only from API 24; older devices jump straight to the
            // value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
        }

        if (null != progressText) {
            progressText.setText(progress + "%");
        }
    }
}
