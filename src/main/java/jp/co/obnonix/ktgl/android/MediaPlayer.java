package jp.co.obnonix.ktgl.android;

import android.widget.RelativeLayout;

/** エンジンの動画ビューを置くレイアウトを保持する. */
public class MediaPlayer {
    private static RelativeLayout layout_ = null;

    public static void setLayout(final RelativeLayout layout) {
        layout_ = layout;
    }
}
