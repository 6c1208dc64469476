/*
 * Shares a titled link with an image and description to WeChat friends, WeChat Moments, QQ or
 * QZone through the Umeng social SDK. init gets the service, removes the TENCENT and SINA
 * platforms and registers handlers for the four targets. execute reads five string fields from
 * JSON and passes them to doShare. doShare picks the content class and SHARE_MEDIA target from
 * shareTo, fills the content and posts it. Nothing goes back to JavaScript: execute returns null
 * and the post listener is empty.
 */
package com.solmetra.couqianmai.plugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.solmetra.couqianmai.common.Config;

import org.json.JSONObject;

/**
 * <p/>
 * 微信分享 已封装友盟分享SDK
 */
public class SharePlugin extends BasePlugin {
    private UMSocialService mController;

    public SharePlugin(Activity mActivity, WebView webView) {
        super(mActivity, webView);
    }

    @Override
    void init(Activity mActivity, WebView webView) {
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        mController.getConfig().removePlatform(SHARE_MEDIA.SINA);

        UMWXHandler wxHandler = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // setToCircle makes this second WeChat handler serve Moments rather than chats.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 添加QQ
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, Config.app_id_qq, Config.app_key_qq);
        qqSsoHandler.addToSocialSDK();
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, Config.app_id_qq, Config.app_key_qq);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 微信分享，分享类型
     * @param shareTo   大类，微信，朋友圈，QQ，QQ空间
     * @param title     标题
     * @param link      链接
     * @param imgUrl    图片地址
     * @param desc      描述
     */
    public void doShare(String shareTo,String title,String link,String imgUrl,String desc) {
        // An unmatched shareTo keeps these WeChat-friend defaults; matching is exact and
        // case-sensitive, so qzone rather than qZone shares to WeChat.
        BaseShareContent sharContent = new WeiXinShareContent();
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        if(shareTo.equals("weixin")) {
            sharContent = new WeiXinShareContent();
            share_media = SHARE_MEDIA.WEIXIN;
        }else if(shareTo.equals("circle")) {
            sharContent = new CircleShareContent();
            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
        }else if(shareTo.equals("qq")) {
            sharContent = new QQShareContent();
            share_media = SHARE_MEDIA.QQ;
        }else if(shareTo.equals("qZone")) {
            sharContent = new QZoneShareContent();
            share_media = SHARE_MEDIA.QZONE;
        }
        sharContent.setShareContent(desc);
        sharContent.setTitle(title);
        sharContent.setShareImage(new UMImage(mActivity, imgUrl));
        sharContent.setTargetUrl(link);

        // Content is set on the controller first, and postShare then names only the target
        // platform.
        mController.setShareMedia(sharContent);
        // Both callbacks are empty, so the success or failure of the share is never reported to
        // the page.
        mController.postShare(mActivity, share_media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {}
        });
    }

    @Override
    String execute(String params) {
        try {
            // All five keys are required; a missing key or bad JSON throws, is caught below, and
            // nothing is shared.
            JSONObject jobjParams = new JSONObject(params);
            String shareTo = jobjParams.getString("shareTo");
            String title = jobjParams.getString("title");
            String link = jobjParams.getString("link");
            String imgUrl = jobjParams.getString("imgUrl");
            String desc = jobjParams.getString("desc");
            doShare(shareTo,title,link,imgUrl,desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    String onActivityResult(int requestCode, int resultCode, Intent intent) {
        return null;
    }
}
