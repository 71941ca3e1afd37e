package com.umeng.message.push;

/**
 * 自定义的为组件添加的资源文件索引类
 */
public final class R {

    private R() {
    }

    /**
     * 组件视图的id定义
     */
    public static final class id_2 {

        public static final int notification_bar_image = 2131302024;
        public static final int notification_large_icon1 = 2131302027;
        public static final int notification_large_icon2 = 2131302028;
        public static final int notification_text = 2131302031;
        public static final int notification_title = 2131302033;
        public static final int upush_notification1 = 2131305768;
        public static final int upush_notification2 = 2131305769;

        private id_2() {
        }
    }

    /**
     * 组件视图的定义
     */
    public static final class layout {

        public static final int upush_bar_image_notification = 2131495245;
        public static final int upush_notification = 2131495246;

        private layout() {
        }
    }

    public static final class style {

        public static final int UPushNotifyActivity = 2131886703;


        private style() {
        }
    }

    /**
     * 网络安全框架的配置
     */
    public static final class xml {

        public static final int network_security_config = 2132017158;

        private xml() {
        }

    }
}
