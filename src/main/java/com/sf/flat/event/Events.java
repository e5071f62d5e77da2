package com.sf.flat.event;

/**
 * Events sent over RxBus.
 */
public class Events {

    /**
     * The page asks to share an image to WeChat: MainActivity opens the gallery and hands the
     * picked image on. type: 1 = a chat, 2 = Moments; callback: the page's callback.
     */
    public static class WXShareEvent {
        public int type;
        /**
         * This names the page function that hears how the share went.
         */
        public String callback;

        public WXShareEvent(int type, String callback) {
            this.type = type;
            this.callback = callback;
        }
    }
}
