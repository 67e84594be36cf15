/*
 * Shows a splash screen and then hands off to the bookshelf screen, carrying over any data URI and
 * extras from the launching intent. onCreate builds the forward intent, resets launchState and
 * calls AppContext init and preload. handleMessage later forwards on message 15 if the app context
 * is already initialized, or else on message 1, which only acts after message 15 has set
 * launchState to 2. Key events are swallowed meanwhile, and onStop drops the splash references.
 */
package com.vellelor.iReader.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

public class WelcomeActivity extends ActivityBase
{
    private Intent        launchIntent;
    // 0: starting, 1: bookshelf started, 2: waiting for message 1 before starting the bookshelf
    private int            launchState;
    private ImageView    splashView;
    private Bitmap        splashBitmap    = null;
    
    

    @Override
    protected final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:
            // Message 1 is ignored in states 0 and 1, so it cannot start the bookshelf again after
            // message 15 has already done so.
            if (launchState == 2)
            {
                startActivity(launchIntent);
                finish();
            }
            break;
            
        case 15:
            // If the context is not ready yet, state 2 defers the forward to the later message 1.
            if (AppContext.isInitialized())
            {
                launchState = 1;
                startActivity(launchIntent);
                finish();
            }
            else
            {
                launchState = 2;
            }
            break;
            
        default:
            break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Returning true consumes every key event, Back included, so keys cannot leave the splash.
        return true;
    }

    @Override
    public void finish()
    {
        super.finish();
    }
    
    @Override
    protected void onCreate(Bundle bundle)
    {
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        // A fresh bundle is made when there is no saved state, so this flag always reaches
        // super.onCreate.
        bundle.putBoolean("isWelcomeActivity", true);
        super.onCreate(bundle);
        setContentView(R.layout.welcome);
        splashView = (ImageView) findViewById(R.id.splash_bg);
        // the splash picture the remote config had fetched, while it is in force
        splashBitmap = BitmapFactory.decodeFile(AppPaths.getSplashDir() + "splash.jpg");
        // decodeFile returns null when the file is missing or cannot be decoded, and then the
        // layout's own image stays.
        if (splashBitmap != null)
        {
            splashView.setImageBitmap(splashBitmap);
        }

        Intent intent = getIntent();
        launchIntent = new Intent(this, ActivityBookShelf.class);
        // With CLEAR_TOP, a bookshelf already in the task has the activities above it cleared
        // instead of getting a second copy on top.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        Uri data = intent.getData();
        // Extras are copied only when the launch carried a data URI, and only then is splashDelay
        // set to 500.
        if (intent != null && data != null)
        {
            launchIntent.setData(data);
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                launchIntent.putExtras(extras);
                AppContext.splashDelay = 500;
            }
        }

        launchState = 0;
        
        AppContext.init(getApplicationContext());
        AppContext.preload();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        prepareForPause();
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Clearing these fields lets the splash bitmap be garbage-collected once the activity is
        // stopped.
        splashView = null;
        splashBitmap = null;
    }
}
