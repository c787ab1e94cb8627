/*
 * Plays downloaded sound files named in URLs that carry the CVEXcheck trigger, taken from the
 * sounds directory in app file storage. Several clips may play at once. Each started MediaPlayer
 * is kept in a list, then removed and released when it completes, and release frees all of them
 * together. Playback is gated by the same playCV preference key that CVPlayer uses.
 */
package jp.pelravio.dragonegg2.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import jp.pelravio.dragonegg2.support.ResourceManager;
import jp.pelravio.dragonegg2.support.Str;

/**
 * CVEX再生プレイヤー
 * ダウンロード済みのサウンドファイルを再生するクラス
 */
public class CVEXPlayer {
    private Context context;
    private SharedPreferences sp;
    /**
     * Holds the players that have started and have not yet completed or been released.
     */
    private ArrayList<MediaPlayer> players = new ArrayList<>();

    private final String TRIGGER = "CVEXcheck";
    private final float DEFAULT_VOLUME = 1.0f;

    public CVEXPlayer(Context context, SharedPreferences sp) {
        this.context = context;
        this.sp = sp;
    }

    /**
     * URLにCVEX再生トリガーが含まれていれば再生する
     * @param url CVのトリガーが含むURL
     * @return 再生対象のファイルがあったかどうか
     */
    public boolean playMatchedCVEX(String url) {
        boolean val = false;
        if(isCVEXPlayable() && url.contains(TRIGGER)) {
            // The text returned for the trigger is used as a file name inside the sounds
            // directory. A null result ends the call with false.
            String arguments = Str.getCustomSchemeArgument(TRIGGER, url);
            if(arguments != null) {
                File soundsDir = context.getFileStreamPath(ResourceManager.Type.sounds.name());
                File soundFile = new File(soundsDir.getAbsolutePath(), arguments);
                if(soundFile.exists()) {
                    Uri playingUri = Uri.fromFile(soundFile);
                    MediaPlayer player = MediaPlayer.create(context, playingUri);
                    if (player != null) {
                        //再生完了時に解放してリストから外す
                        player.setOnCompletionListener(mediaPlayer -> {
                            mediaPlayer.release();
                            players.remove(mediaPlayer);
                        });
                        //音量設定
                        player.setVolume(DEFAULT_VOLUME, DEFAULT_VOLUME);
                        //プレイヤーを登録する
                        players.add(player);
                        //再生
                        player.start();
                    }
                    // True means the file exists, even if MediaPlayer.create returned null and
                    // nothing played.
                    val = true;
                }
            }
        }
        return val;
    }

    /**
     * CVEXプレイヤーのリソースを解放する
     */
    public void release() {
        // Releases every tracked player, including those still playing, then empties the list.
        for(MediaPlayer player : players){
            player.release();
        }
        players.clear();
    }

    /**
     * CV再生時のフラグを設定する
     * @param url CV再生ON or OFFのリクエストが含むURL
     * @return 設定できたかどうか
     */
    public boolean setPlayCV(String url) {
        boolean set = true;
        SharedPreferences.Editor editor = sp.edit();
        // Writes the same playCV key as CVPlayer.setPlayCV. CV_ON is tested first, so a URL
        // holding both flags turns voices on. A URL with neither flag writes nothing and returns
        // false.
        if(url.contains("CV_ON")){
            editor.putBoolean("playCV",true);
            editor.commit();
        }else if(url.contains("CV_OFF")){
            editor.putBoolean("playCV", false);
            editor.commit();
        }else set = false;
        return set;
    }

    public boolean isCVEXPlayable() {
        return sp.getBoolean("playCV", true);
    }
}
