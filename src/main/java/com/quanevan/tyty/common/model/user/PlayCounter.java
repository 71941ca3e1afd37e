/*
 * Measures playing time by adding up closed play segments plus the segment still open. markPlaying
 * opens a segment only after start and only when none is open; markStalled and markPaused close it
 * and add its length to the total. getPlayedTime includes the open part without closing it, and
 * reset clears everything and stops counting.
 */
package com.quanevan.tyty.common.model.user;

/**
 * 统计实际播放的时长：只计正在播放（进度在走）的时间，卡住和暂停的时间不计。
 */
public class PlayCounter {
    private boolean running;
    /** 计时的精度（毫秒），时长按它取整 */
    private int interval = 1;
    private long counted;
    /** 这一段播放开始的时刻；不在播放时为 -1 */
    private long playingSince = -1;

    /** 开始统计。 */
    public void start(int intervalMillis) {
        running = true;
        // Values below one become one, so the rounding in getPlayedTime never divides by zero.
        interval = Math.max(1, intervalMillis);
    }

    public boolean isRunning() {
        return running;
    }

    /** 正在播放；since 是这次进入播放的时刻（-1 表示不知道，从现在算）。 */
    public void markPlaying(long since) {
        if (running && playingSince < 0) {
            long now = System.currentTimeMillis();
            // A since value that is not positive or lies in the future is replaced by now. For
            // example, a since of 500 ms ago counts those 500 ms.
            playingSince = since > 0 && since <= now ? since : now;
        }
    }

    /** 在播放状态但进度没有走。 */
    public void markStalled() {
        stopSegment();
    }

    public void markPaused() {
        stopSegment();
    }

    private void stopSegment() {
        if (playingSince >= 0) {
            counted += System.currentTimeMillis() - playingSince;
            playingSince = -1;
        }
    }

    /** 已播放的时长（毫秒）。 */
    public int getPlayedTime() {
        long total = counted + (playingSince >= 0 ? System.currentTimeMillis() - playingSince : 0);
        // Rounds down to whole intervals. For example, 2500 ms counted with an interval of 1000
        // reports 2000.
        return (int) (total / interval * interval);
    }

    /** 清零并停止统计。 */
    public void reset() {
        running = false;
        counted = 0;
        playingSince = -1;
    }
}
