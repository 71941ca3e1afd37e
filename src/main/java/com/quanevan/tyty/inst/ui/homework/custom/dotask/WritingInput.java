package com.quanevan.tyty.inst.ui.homework.custom.dotask;

/**
 * 手写（文字）页的输入。
 */
public class WritingInput {

    /**
     * 一页文字输入的结果：文字、渲染出的图片、位置（占页面宽高的比例）、颜色、缩放。
     */
    public static class InputResult {
        public String text;
        public String imageUrl;
        public float x;
        public float y;
        public int color;
        public float scale;

        public InputResult(String text, String imageUrl, float x, float y, int color, float scale) {
            this.text = text;
            this.imageUrl = imageUrl;
            this.x = x;
            this.y = y;
            this.color = color;
            this.scale = scale;
        }
    }
}
