/*
 * 极光推送 SDK（cn.jpush.android.api）的替身：该 SDK 不在任何公开仓库中，这里只提供本应用调用的成员。
 * Stand-in for the push SDK, which no registry serves.
 */
package cn.jpush.android.api;

import android.app.Activity;

/**
 * 推送 SDK 统计用的 Activity 基类；替身中只是普通的 Activity。
 */
public class InstrumentedActivity extends Activity {
}
