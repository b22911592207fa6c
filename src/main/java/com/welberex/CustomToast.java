/*
 * Shows styled toasts for longer than Android's fixed lengths. makeToast stores the text, context
 * and duration in static fields, with a floor of 2 seconds. show posts a new short toast with a
 * dark, bold text view and starts a CountDownTimer that posts it again while time remains. hide
 * cancels every toast posted so far and the timer.
 */
package com.welberex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CustomToast extends Toast {

    /**
     * Static, so every CustomToast shares one text, context, duration and placement; a later
     * makeToast changes what an earlier instance shows.
     */
    static CharSequence mText;
    static Context mContext;
    static float mDuration;
    static int mGravity;
    static int mxOffset;
    static int myOffset;
    boolean mShowing = false;
    CountDownTimer timer;
    List<Toast> mShown = new ArrayList<Toast>();

    public CustomToast(Context context) {
        super(context);
        super.setGravity(Gravity.TOP, 0, 0);
        // Each new instance resets the shared placement to bottom, with no offset.
        mGravity = Gravity.BOTTOM;
        mxOffset = 0;
        myOffset = 0;
    }

    public static CustomToast makeToast(Context context, CharSequence text, float duration) {
        mText = text;
        mContext = context;
        // The floor is 2 seconds, so 0.5 becomes 2.
        mDuration = (duration < 2) ? 2 : duration;

        Log.d("CustomToast", "makeToast duration:" + Float.toString(mDuration));

        return new CustomToast(context);
    }

    public void setDuration(int nDuration) {
        CustomToast.super.setDuration(Toast.LENGTH_SHORT);
        mDuration = (nDuration < 2) ? 2 : nDuration;
    }

    /**
     * Only records placement for the next show; the superclass's own gravity is left unchanged.
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mxOffset = xOffset;
        myOffset = yOffset;
    }

    public void show() {
        // Each show posts a new short toast, kept in mShown so that hide can cancel it.
        Toast toast = Toast.makeText(mContext, mText, Toast.LENGTH_SHORT);
        toast.setGravity(mGravity, mxOffset, myOffset);
        TextView textView = new TextView(mContext);
        textView.setBackgroundColor(Color.DKGRAY);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(21);
        textView.setGravity(Gravity.CENTER);
        Typeface typeface = Typeface.create("serif", Typeface.BOLD);
        textView.setTypeface(typeface);
        textView.setPadding(10, 10, 10, 10);
        textView.setText(mText);
        toast.setView(textView);

        toast.show();
        mShown.add(toast);
        // Nested calls from onTick find this true and do not start a second timer.
        if (mShowing == false) {
            mShowing = true;
            // Re-show the short toast on each tick to keep it visible for the full duration
            timer = new CountDownTimer((long) ((mDuration - 2) * 1000), 1000) {
                public void onTick(long millisUntilFinished) {
                    if (CustomToast.mDuration > 2) {
                        Log.w("CountDown", "ToastShow");
                        CustomToast.mDuration -= 2;
                        CustomToast.this.show();
                    }

                }

                public void onFinish() {
                    Log.d("CountDown", "ToastHide" + Float.toString(CustomToast.mDuration));
                    Log.w("CountDown", "ToastHide");
                    mShowing = false;
                }
            }.start();
        }
    }

    public void hide() {
        Log.w("CustomToast", "HideToast");
        mShowing = false;
        // Zero makes any remaining ticks skip re-showing.
        mDuration = 0;
        CustomToast.super.cancel();
        for (Toast shown : mShown) {
            shown.cancel();
        }
        mShown.clear();
        if (timer != null) {
            timer.cancel();
        }
    }

}
