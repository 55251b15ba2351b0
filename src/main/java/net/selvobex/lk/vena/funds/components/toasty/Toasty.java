/*
 * Builds an icon-and-text Toast from one shared layout and colours its background, icon and text
 * from static settings that Config writes. Config starts from the current static values, so a
 * caller chains only the setters it needs, and apply() copies all five back at once. info() reads
 * the settings on every call, so a later apply() affects only later toasts. info() returns the
 * Toast without showing it and keeps it in lastToast, so the next call can cancel it when queueing
 * is off.
 */
package net.selvobex.lk.vena.funds.components.toasty;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import net.selvobex.lk.vena.R;

/**
 * 带图标的提示，样式由 Config 设置（LKAccording.init）
 */
public class Toasty {
    private static boolean tintIcon = true;
    private static boolean allowQueue = true;
    private static boolean isRTL = false;
    /**
     * These are colour resource ids, not colour values; info() resolves them with ContextCompat on
     * each call.
     */
    private static int infoTextColor = android.R.color.white;
    private static int infoBgColor = android.R.color.darker_gray;
    private static Toast lastToast;

    /**
     * Uses the application context so the Toast holds no Activity. The text colour is resolved
     * once and then used for both the icon tint and the text. mutate() gives this view its own
     * background drawable, so the colour filter does not spread to other views that share that
     * drawable's state.
     */
    public static Toast info(Context context, CharSequence message, int duration) {
        context = context.getApplicationContext();
        View view = LayoutInflater.from(context).inflate(R.layout.g_base_toast_layout, null);
        int textColor = ContextCompat.getColor(context, infoTextColor);
        view.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, infoBgColor), PorterDuff.Mode.SRC_IN);
        view.setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        ImageView icon = view.findViewById(R.id.g_base_toast_icon);
        if (tintIcon) icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        TextView text = view.findViewById(R.id.g_base_toast_text);
        text.setText(message);
        text.setTextColor(textColor);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        // 不排队时新的提示替换正在显示的提示
        if (!allowQueue && lastToast != null) lastToast.cancel();
        // Kept even when queueing is on, so turning queueing off later still lets the next call
        // cancel the most recent toast.
        lastToast = toast;
        return toast;
    }

    public static class Config {
        /**
         * Each default copies the live static value, so applying a Config that sets nothing leaves
         * every setting as it was.
         */
        private boolean tintIcon = Toasty.tintIcon;
        private boolean allowQueue = Toasty.allowQueue;
        private boolean isRTL = Toasty.isRTL;
        private int infoTextColor = Toasty.infoTextColor;
        private int infoBgColor = Toasty.infoBgColor;

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        /** 图标在右侧 */
        public Config setRTL(boolean isRTL) {
            this.isRTL = isRTL;
            return this;
        }

        public Config setInfoTextColor(int colorRes) {
            this.infoTextColor = colorRes;
            return this;
        }

        public Config setInfoBgtColor(int colorRes) {
            this.infoBgColor = colorRes;
            return this;
        }

        /**
         * Writes all five fields, including the ones never set on this Config, which keep the
         * values read when the Config was created.
         */
        public void apply() {
            Toasty.tintIcon = tintIcon;
            Toasty.allowQueue = allowQueue;
            Toasty.isRTL = isRTL;
            Toasty.infoTextColor = infoTextColor;
            Toasty.infoBgColor = infoBgColor;
        }
    }
}
