package cn.lordavex.spurious.global;

import roboguice.activity.RoboActivity;

/**
 * Base of the app's plain screens; RoboActivity injects their fields and views.
 */
public class BaseActivity extends RoboActivity {
}
