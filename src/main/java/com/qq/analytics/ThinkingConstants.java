/*
 * Groups string keys for analytics events. At the top level are keys for first-open and install
 * markers and for the fields of an event payload. Nested groups then name ad show events, the same
 * events under a separate prefix, event and device property keys, and attribution source labels.
 * As interface fields they are all implicitly public, static and final, so any class can reference
 * them without an instance.
 */
package com.qq.analytics;

public interface ThinkingConstants {
    //app首次打开时间
    String FIRST_OPEN_APP_TIME_Property = "FIRST_OPEN_APP_TIME_PROPERTY";
    //应用首次安装日期
    String THINK_FIRST_INSTALL_DATE = "THINK_FIRST_INSTALL_DATE";
    //安装事件
    String THINK_EVENT_INSTALL_APP = "THINK_EVENT_INSTALL_APP";

    /**
     * Field keys inside an event record; here the constant names mostly match their values, unlike
     * several in Args below.
     */
    String params = "params";
    String status = "status";
    String eventName = "event_name";
    String eventType = "event_type";
    String e_type = "e_type";
    String duration = "duration";
    String reason = "reason";
    String page = "page";
    String action = "action";
    String args = "args";
    String isNewSession = "is_newsession";

    /**
     * Event names for shown ads, one per ad format, each prefixed "ad_".
     */
    interface Ads {

        String INTER_SHOW_COUNT = "ad_inters_show";
        String BANNER_SHOW_COUNT = "ad_banner_show";
        String SPLASH_SHOW_COUNT = "ad_splash_show";
        String NATIVE_SHOW_COUNT = "ad_native_show";
        String REWARD_SHOW_COUNT = "ad_reward_show";
        String INTERSPAGE_SHOW_COUNT = "ad_interspage_show";

    }



    /**
     * The same six formats as Ads, named with the "kkad_" prefix instead of "ad_".
     */
    interface SdkAds {
        //kk相关广告展示事件
        String KK_INTERS_SHOW = "kkad_inters_show";
        String KK_BANNER_SHOW = "kkad_banner_show";
        String KK_SPLASH_SHOW = "kkad_splash_show";
        String KK_NATIVE_SHOW = "kkad_native_show";
        String KK_REWARD_SHOW = "kkad_reward_show";
        String KK_INTERPAGE_SHOW = "kkad_interpage_show";
    }

    /**
     * Property keys attached to events. Several constant names differ from the key they hold:
     * installTime is "tb_install_time", sdk_version is "tbsdk_version", AdjustAdId is
     * "attribution_id" and attInstallTime is "install_timestamp". Match fields by value, not by
     * name.
     */
    interface Args {
        //事件通用属性
        String appId = "appid";
        String adId = "adid";
        String appName = "app_name";
        String distinctId = "distinct_id";
        String eventCode = "event_code";
        //服务器端时间
        String serverTimestamp = "server_timestamp";
        //事件产生时间
        String eventTimestamp = "event_timestamp";
        //应用首次激活时间
        String installTime = "tb_install_time";
        //机器当前时区与格林尼治时间的差值
        String zoneOffset = "zone_offset";
        //自有渠道号标识
        String caid = "caid";
        String sessionId = "session_id";
        String sessionStep = "session_step";
        //ABTest 事件分桶字段
        String abGroup = "ab_group";
        String oaid = "oaid";

        //SDK版本
        String sdk_version = "tbsdk_version";
        String sdkSource = "sdk_source";
        //玩家id
        String userId = "user_id";
        //app版本
        String appVersion = "app_version";
        //国家代码
        String country_code = "country_code";
        //安装app时时间
        String attInstallTime = "install_timestamp";
        String isAdLocalTime = "is_adlocaltime";

        String packageName = "package";

        //设备属性
        String deviceId = "device_id";
        String os = "os";
        String model = "model";
        String carrier = "carrier";
        String networkType = "network_type";
        String osVersion = "os_version";
        String cpuCount = "cpu_count";
        String cpuType = "cpu_type";
        String deviceModel = "device_model";
        String imei = "imei";
        String ip = "ip";
        String languageCode = "language_code";
        String languageName = "language_name";
        String memory = "memory";
        String tMemory = "t_memory";
        String diskSpace = "disk_space";
        String tdiskSpace = "tdisk_space";
        String screenWidth = "screen_width";
        String screenHeight = "screen_height";
        String battery = "battery";
        String screenScale = "screen_scale";
        String manufacturer = "manufacturer";
        String cpu64bits = "cpu_64bits";

        String installCount = "install_count";

        //广告属性
        String reYunId = "ry_id";

        String attributionType = "attribution_type";
        //af
        String AFId = "af_id";
        //adjust
        String AdjustAdId = "attribution_id";
        String gpsAdId = "gps_adid";

        String attrNetwork = "attr_network";
        String attrAdgroup = "attr_adgroup";
        String attrCreative = "attr_creative";
        String attrCampaign = "attr_campaign";
        //adjust
        String attrTracker = "attr_tracker";

        //是否处于省电模式
        String isPowersave = "is_powersave";

    }

    /**
     * Lowercase labels, one per attribution source; the constant names keep mixed case while the
     * values do not.
     */
    interface Enumeration {
        String Adjust = "adjust";
        String AF = "af";
        String DK = "dk";
        String ReYun = "reyun";
    }
}
