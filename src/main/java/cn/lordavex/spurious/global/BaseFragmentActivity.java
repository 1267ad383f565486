package cn.lordavex.spurious.global;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base of the app's screens that host support fragments; RoboFragmentActivity injects their fields
 * and views.
 */
public class BaseFragmentActivity extends RoboFragmentActivity {
}
