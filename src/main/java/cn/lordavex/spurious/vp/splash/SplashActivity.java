/*
 * RoboActivity injects the presenter during super.onCreate, so it is ready by the time init is
 * called.
 */
package cn.lordavex.spurious.vp.splash;

import android.os.Bundle;

import cn.lordavex.spurious.R;

import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

/**
 * 启动页
 *
 * The launcher. The presenter does the start-up work and opens the main view when it is done.
 */
public class SplashActivity extends RoboActivity {

    @Inject
    SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before init, so any splash view the presenter looks up already
        // exists.
        setContentView(R.layout.activity_splash);
        presenter.init(this);
    }
}
