/*
 * Plays one looping background track at a time, chosen by scanning a URL for a track key, and
 * remembers which track was playing and where it stopped. The track and position outlive release,
 * so resume after releaseOnPaused restarts the same track from the saved point. Playback starts
 * only while the playBGM preference is on (default true) and the player is not marked as in
 * background. setPlayBGM flips that preference from URL flags.
 */
package jp.pelravio.dragonegg2.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;

import jp.pelravio.dragonegg2.R;

/**
 * BGM再生プレイヤー
 */
public class BGMPlayer {
    private Context context;
    private MediaPlayer player;
    private SharedPreferences sp;
    private boolean isInBackground = false;
    /**
     * Millisecond position restored by seekTo. It is captured only when release finds the player
     * still playing, and it is reset to 0 when a new track is chosen.
     */
    private int playingPosition;
    private BGM playingBGM;
    private final float DEFAULT_VOLUME = 0.4f;

    /**
     * 再生する音楽の管理
     */
    enum BGM {
        /**
         * Each constant pairs a raw resource with a key. matches returns the first constant, in
         * declaration order, whose key occurs anywhere in the URL.
         */
        Home(R.raw.bgm01_mypage, "MUSIC_1_START"),
        Battle(R.raw.bgm02_battle, "MUSIC_2_START"),
        GuildBattle(R.raw.bgm03_gvg, "MUSIC_3_START"),
        Field(R.raw.bgm04_field, "MUSIC_4_START"),
        BossBattle(R.raw.bgm05_boss, "MUSIC_5_START");

        final int resourceID;
        private final String key;

        BGM(int id, String key) {
            this.resourceID = id;
            this.key = key;
        }

        /**
         * URLとマッチするBGMを返す
         * @param url url
         * @return マッチするアセット名のBGM enum
         */
        static BGM matches(String url){
            if (TextUtils.isEmpty(url)) return null;
            for (BGM bgm : values()) {
                if (url.contains(bgm.key)) {
                    return bgm;
                }
            }
            return null;
        }
    }

    public BGMPlayer(Context context, SharedPreferences sp) {
        this.context = context;
        this.sp = sp;
        //ホーム画面のBGMを流す
        playingBGM = BGM.Home;
        // playingBGM is set to the home track even when BGM is disabled, so a later resume has a
        // track to play.
        if(isBGMPlayable()) playBGM();
    }

    /**
     * BGMを再生する
     * @param url BGMを再生するリクエストのURL
     * @return 再生したかどうか
     */
    public boolean playMatchedBGM(String url) {
        boolean played = false;
        BGM bgm = BGM.matches(url);
        // A URL naming the track already playing is ignored and returns false. Otherwise the
        // current player is released even when BGM is off; in that case playingBGM keeps the
        // previous track.
        if(bgm != null && bgm != playingBGM){
            release();
            if(isBGMPlayable()) {
                playingBGM = bgm;
                playingPosition = 0;
                playBGM();
                played = true;
            }
        }
        return played;
    }

    /**
     * BGMプレイヤーのリソースを解放する
     */
    public void release() {
        if(player != null){
            // The position is saved only while playing, so releasing a stopped or paused player
            // keeps the earlier saved position.
            if (player.isPlaying()) {
                playingPosition = player.getCurrentPosition();
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    /**
     * バックグラウンド時のBGM再生停止
     */
    public void releaseOnPaused(){
        release();
        isInBackground = true;
    }

    /**
     * フォアグラウンド時のBGM再生再開
     */
    public void resume(){
        // isInBackground is cleared before isBGMPlayable is checked, because that check reads it.
        release();
        isInBackground = false;
        if(playingBGM != null && isBGMPlayable()){
            playBGM();
        }
    }

    private void playBGM(){
        player = MediaPlayer.create(context,playingBGM.resourceID);
        player.setLooping(true);
        player.setVolume(DEFAULT_VOLUME,DEFAULT_VOLUME);
        player.seekTo(playingPosition);
        player.start();
    }

    /**
     * BGM再生時のフラグを設定する
     * @param url BGM再生リクエストが含むURL
     * @return 設定できたかどうか
     */
    public boolean setPlayBGM(String url) {
        boolean set = true;
        SharedPreferences.Editor editor = sp.edit();
        //OFFは再生中のBGM再生を止める
        //ONは最後にとめたBGMを再生する。もちろん設定されていなければホームBGMを再生する
        if(url.contains("BGM_ON")){
            // Position is zeroed before resume. If a track is still playing, release inside resume
            // overwrites the zero with the current position, so playback continues where it was
            // instead of restarting.
            editor.putBoolean("playBGM",true);
            editor.commit();
            if(playingBGM == null) playingBGM = BGM.Home;
            playingPosition = 0;
            resume();
        }else if(url.contains("BGM_OFF")){
            editor.putBoolean("playBGM",false);
            editor.commit();
            release();
        }else set = false;
        return set;
    }

    /**
     * An unset playBGM preference counts as on.
     */
    public boolean isBGMPlayable() {
        return sp.getBoolean("playBGM", true) && !isInBackground;
    }
}
