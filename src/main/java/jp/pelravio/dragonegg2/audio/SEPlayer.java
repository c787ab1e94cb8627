/*
 * Plays short sound effects through a SoundPool that is filled at construction with every effect,
 * keeping each effect's sample ID in a map. A URL is scanned for an effect key, and the matching
 * sample plays at full volume. playMoveSE plays the movement sound directly. release frees the
 * pool and empties the map, after which URL-driven playback returns false until preload runs
 * again. Playback depends on the playSE preference, default true, which setPlaySE writes.
 */
package jp.pelravio.dragonegg2.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jp.pelravio.dragonegg2.R;

/**
 * SE再生プレイヤー
 */
public class SEPlayer {
    private Context context;
    private SharedPreferences sp;
    private SoundPool pool;
    /**
     * Maps each effect to its SoundPool sample ID. preload fills it and release empties it.
     */
    private HashMap<SE, Integer> map = new HashMap<>();
    private final float DEFAULT_VOLUME = 1.0f;
    /**
     * Sample ID of Move, kept apart so playMoveSE needs no map lookup. release does not reset it,
     * which is why playMoveSE checks pool instead.
     */
    private int moveId;

    /**
     * 再生するSEの管理
     */
    enum SE {
        /**
         * matches returns the first constant in declaration order whose key occurs in the URL. No
         * key contains another, so a URL holding a single key selects exactly that effect.
         */
        Move(R.raw.button_00,"MOVING"),
        BattleWin(R.raw.se_battle_00001_battlewin,"battle_00001"),
        ItemGet(R.raw.se_battle_00002_item_get,"battle_00002"),
        LevelUp(R.raw.se_battle_00003_levelup,"battle_00003"),
        Magic(R.raw.se_battle_00004_magic,"battle_00004"),
        Repair(R.raw.se_battle_00005_repair,"battle_00005"),
        Success(R.raw.se_battle_00006_success,"battle_00006"),
        BlowSmall(R.raw.se_effect_00001_blow_small,"effect_00001"),
        BlowCritical(R.raw.se_effect_00002_blow_critical,"effect_00002"),
        NailSmall(R.raw.se_effect_00003_nail_small,"effect_00003"),
        NailCritical(R.raw.se_effect_00004_nail_critical,"effect_00004"),
        SlashSmall(R.raw.se_effect_00005_slash_small5,"effect_00005"),
        SlashCritical(R.raw.se_effect_00006_slash_critical,"effect_00006"),
        ShockA(R.raw.se_effect_00007_shock_a,"effect_00007"),
        ShockB(R.raw.se_effect_00008_shock_b,"effect_00008");

        final int resourceID;
        private final String key;

        SE(int id, String key) {
            this.resourceID = id;
            this.key = key;
        }

        /**
         * URLとマッチするSEを返す
         * @param url url
         * @return マッチするSE enum
         */
        static SE matches(String url){
            if (TextUtils.isEmpty(url)) return null;
            for (SE se : values()) {
                if (url.contains(se.key)) {
                    return se;
                }
            }
            return null;
        }
    }

    public SEPlayer(Context context, SharedPreferences sp) {
        this.context = context;
        this.sp = sp;
        preload();
    }

    /**
     * URLにマッチするSEがあれば再生する
     * @param url SEのトリガーが含むURL
     * @return 再生しているかどうか
     */
    public boolean playMatchedSE(String url) {
        if(isSEPlayable()) {
            SE se = SE.matches(url);
            if (se != null) {
                // After release the map is empty, so this lookup yields null and the method
                // returns false without touching the null pool.
                Integer seID = map.get(se);
                if(seID != null) {
                    // 音声ファイル再生
                    Log.d("SE","play se : " + se.name());
                    playSE(seID);
                    return true;
                }
            }
        }
        return false;
    }

    public void playMoveSE() {
        if(isSEPlayable() && pool != null) {
            Log.d("SE","play move se");
            playSE(moveId);
        }
    }

    void playSE(int id){
        // Arguments are left and right volume, priority 0, loop 0 (play once) and rate 1 (normal
        // speed). Both callers in this class reach it only when the pool exists.
        pool.play(id, DEFAULT_VOLUME, DEFAULT_VOLUME, 0, 0, 1);
    }


    /**
     * 全SEを事前に読み込む
     */
    public void preload() {
        //最大同時再生数5、音楽ストリームで再生する
        pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        for(SE se : SE.values()) {
            // SoundPool loads asynchronously: the sample ID is returned at once, but a sample
            // played before its load finishes makes no sound.
            int id = pool.load(context, se.resourceID, 0);
            map.put(se, id);
            if(se == SE.Move) moveId = id;
        }
    }

    /**
     * SEプレイヤーのリソースを解放する
     */
    public void release() {
        // The null check makes a second call a no-op.
        if(pool != null){
            pool.release();
            map.clear();
            pool = null;
        }
    }

    public boolean setPlaySE(String url) {
        boolean set = true;
        SharedPreferences.Editor editor = sp.edit();
        // SE_ON is tested first, so a URL holding both flags turns effects on. A URL with neither
        // flag writes nothing and returns false.
        if(url.contains("SE_ON")){
            editor.putBoolean("playSE",true);
            editor.commit();
        }else if(url.contains("SE_OFF")){
            editor.putBoolean("playSE", false);
            editor.commit();
        }else set = false;
        return set;
    }

    public boolean isSEPlayable() {
        return sp.getBoolean("playSE", true);
    }
}
