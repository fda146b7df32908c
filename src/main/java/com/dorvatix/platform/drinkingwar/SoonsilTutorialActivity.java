/*
 * Shows a tutorial image scaled to 1920 by 1080 and closes when its back button is tapped.
 */
package com.dorvatix.platform.drinkingwar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;

public class SoonsilTutorialActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIv_Background;
    private Bitmap mBitmapBackgournd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        mBitmapBackgournd = BitmapFactory.decodeResource(getResources(), R.drawable.soonsil_tutorial);
        // Scales to a fixed 1920 by 1080 regardless of screen size, as SoonsilActivity does for
        // its backgrounds.
        mBitmapBackgournd = Bitmap.createScaledBitmap(mBitmapBackgournd, 1920, 1080, true);

        mIv_Background = (ImageView)findViewById(R.id.iv_tutorial_background);

        mIv_Background.setImageBitmap(mBitmapBackgournd);

        Button backButton = (Button) findViewById(R.id.btn_tutorial_back);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_tutorial_back:
                // Finishing returns to whichever screen started this one.
                finish();
                break;
        }

    }

}
