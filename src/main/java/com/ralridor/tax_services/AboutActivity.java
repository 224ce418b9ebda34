/*
 * Shows a fixed about page by converting an inline HTML string with Html.fromHtml and placing the
 * result in the layout's about text view. Nothing is loaded from the network or stored, so the
 * text is rebuilt every time onCreate runs.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise the lookup below finds no view and
        // setText fails.
        setContentView(R.layout.about);
        // The cast assumes the about view in this layout is a TextView.
        TextView textview = (TextView) findViewById(R.id.about);
        // Each paragraph of name and version, publisher, maintainer, service area, disclaimer and
        // push-service notice is followed by an empty paragraph holding a br tag, which adds the
        // blank line between entries.
        String aboutStr = "<p><span style=color: rgb(51, 51, 51); font-family: &#39;Helvetica Neue&#39;, Helvetica, Arial, &#39;Microsoft Yahei&#39;, sans-serif; font-size: 14px; line-height: 20px; background-color: rgb(255, 255, 255);>税务小助手1.0 (Android)</span></p><p><br/></p><p><span style=color: rgb(51, 51, 51); font-family: &#39;Helvetica Neue&#39;, Helvetica, Arial, &#39;Microsoft Yahei&#39;, sans-serif; font-size: 14px; line-height: 20px; background-color: rgb(255, 255, 255);>软件发行单位：示例发行单位</span></p><p><br/></p><p><span style=color: rgb(51, 51, 51); font-family: &#39;Helvetica Neue&#39;, Helvetica, Arial, &#39;Microsoft Yahei&#39;, sans-serif; font-size: 14px; line-height: 20px; background-color: rgb(255, 255, 255);>软件开发维护单位：示例开发单位</span></p><p><br/></p><p><span style=color: rgb(51, 51, 51); font-family: &#39;Helvetica Neue&#39;, Helvetica, Arial, &#39;Microsoft Yahei&#39;, sans-serif; font-size: 14px; line-height: 20px; background-color: rgb(255, 255, 255);>服务地区：示例市</span></p><p><br/></p><p><span style=color: rgb(51, 51, 51); font-family: &#39;Helvetica Neue&#39;, Helvetica, Arial, &#39;Microsoft Yahei&#39;, sans-serif; font-size: 14px; line-height: 20px; background-color: rgb(255, 255, 255);>软件免责声明：此版本适用于Android系列设备，如在其他品牌或型号的设备上使用本软件，对于出现的任何问题，我单位不承担责任。本软件的下载、安装完全免费，使用过程中产生的数据流量费用，由运营商收取。</span></p><p><br/></p><p><span style=color: rgb(51, 51, 51); font-family: &#39;Helvetica Neue&#39;, Helvetica, Arial, &#39;Microsoft Yahei&#39;, sans-serif; font-size: 14px; line-height: 20px; background-color: rgb(255, 255, 255);>声明：本软件推送平台</span><span style=color: rgb(51, 51, 51); font-family: &#39;Helvetica Neue&#39;, Helvetica, Arial, &#39;Microsoft Yahei&#39;, sans-serif; font-size: 14px; line-height: 20px; background-color: rgb(255, 255, 255);>采用深圳市和讯华谷信息技术有限公司旗下极光推送平台。</span></p><p><span style=color: rgb(51, 51, 51); font-family: &#39;Helvetica Neue&#39;, Helvetica, Arial, &#39;Microsoft Yahei&#39;, sans-serif; font-size: 14px; line-height: 20px; background-color: rgb(255, 255, 255);><br/></span></p><p><span style=color: rgb(51, 51, 51); font-family: &#39;Helvetica Neue&#39;, Helvetica, Arial, &#39;Microsoft Yahei&#39;, sans-serif; font-size: 14px; line-height: 20px; background-color: rgb(255, 255, 255);><br/></span></p>";
        // The text view gets styled Spanned text built from the p, span and br tags, not the raw
        // markup.
        textview.setText(Html.fromHtml(aboutStr));
    }
}
