/*
 * 极光推送 SDK（cn.jpush.android.api）的替身：该 SDK 不在任何公开仓库中，这里只提供本应用调用的成员。
 * Stand-in for the push SDK, which no registry serves.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名与标签的结果回调，code 为 0 表示成功。
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
