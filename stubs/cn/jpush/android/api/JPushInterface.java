/*
 * 极光推送 SDK（cn.jpush.android.api）的替身：该 SDK 不在任何公开仓库中，这里只提供本应用调用的成员。
 * Stand-in for the push SDK, which no registry serves. It keeps its state in the
 * SharedPreferences file "jpush" of the app: "stopped" and the last "alias" and "tags".
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    /** 通知附带的自定义数据（JSON 字符串） */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** 用户打开了通知时发给应用的广播 */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** 停止推送服务 */
    public static void stopPush(Context context) {
        // Only records a "stopped" flag in the "jpush" preferences, while the real SDK's stopPush
        // halts its push service.
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    /** 保存别名与标签，并以 code 0 回报 */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        Set<String> kept = tags == null ? null : new LinkedHashSet<String>(tags);
        prefs(context).edit().putString("alias", alias).putStringSet("tags", kept).commit();
        if (callback != null) {
            callback.gotResult(0, alias, kept);
        }
    }
}
