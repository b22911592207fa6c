/*
 * Shows a splash image that fades in and back out, then opens the game activity and finishes
 * itself, so the splash is left only after the animation ends.
 */
package com.welberex.montezumablitz.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;
import com.welberex.montezumablitz.ck.mi.R;

public class ActivitySplashCyledor extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps the display awake while the splash runs, since no input is expected.
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_splash_cyledor);

    // show splash logo
    AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
    // One repeat with REVERSE plays 0 to 1 over 3000 ms, then 1 to 0 over another 3000 ms, so
    // about 6 seconds pass before the end callback.
    alphaAni.setRepeatCount(1);
    alphaAni.setRepeatMode(Animation.REVERSE);
    alphaAni.setDuration(3000);
    // Holds the last alpha, which is 0 after the reverse pass, so the image stays hidden until the
    // next activity appears.
    alphaAni.setFillAfter(true);
    ImageView splash_img = (ImageView) findViewById(R.id.splash_img);
    if (splash_img == null) {
      LayoutInflater inflater = LayoutInflater.from(ActivitySplashCyledor.this);
      RelativeLayout splashLayout = (RelativeLayout) inflater.inflate(R.id.id_splash_layout, null);
      splash_img = (ImageView) splashLayout.getChildAt(0);
    }
    splash_img.setAnimation(alphaAni);
    alphaAni.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Only the end callback does work, so the game starts after both passes finish.
        startGameActivity();
      }
    });
  }

  private void startGameActivity() {
    Intent intent = new Intent(this, TreasuresOfMontezumaActivity.class);

    startActivity(intent);
    // Removing the splash from the back stack means Back from the game does not return here.
    this.finish();
  }
}
